package com.evsavia.HotSpotKey;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import app.hotspot.tasks.AppTask;
import app.hotspot.tasks.BatchStarter;
import app.hotspot.tasks.ButtonClickListener;
import app.hotspot.tasks.PinScreenUpdateTask;
import app.hotspot.tasks.SpinnerItemListener;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatActivity;

import app.database.BatchDatabaseHelper;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

//***CLASE PRINCIPAL: PinGenerationActivity - Pantalla de Generación de Pines***
public class PinGenerationActivity extends AppCompatActivity {

    //"**Componentes de la Interfaz de Usuario (UI):**"
    public TextView titleText, subtitleText, counterText;
    public Spinner itemSpinner;
    public Button generateButton;
    public TextView hintText;
    public TextView validityText, quantityText;
    public Button firstTabButton, secondTabButton, thirdTabButton, fourthTabButton, fifthTabButton, sixthTabButton;
    public Button selectedButton;
    public int selectedTab = 1; // 1 a 6, en el orden de las pestañas; sigue a selectedButton.
    public Button printButton, saveButton;

    //"**Variables de Estado y Configuración:**"
    public int pinCount = 0; // valor por defecto para la cantidad de pines a generar.
    public SharedPreferences preferences; // para guardar configuraciones de la app.
    public String selectedProfile = ""; // Perfil elegido en el spinner, con el que se genera el lote.

    //"**Varios:**"
    public ProgressDialog progressDialog; // indicador de carga mientras se generan los pines.
    public BatchDatabaseHelper databaseHelper;
    public MikrotikConnectionService connectionService;
    public ArrayAdapter spinnerAdapter;
    public final ArrayList spinnerItems = new ArrayList(); //Para el spinner
    public boolean generating = false; // 🔒 Bloqueo de generación de pines
    public ScheduledExecutorService scheduler; // Para las tareas periodicas



//*****M.onCreate: Inicialización:******* 
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Preferences are read and the stored theme is applied before super.onCreate and
        // setContentView, so the theme is in place before any view is inflated. When no theme has
        // been saved, -1 is passed.
        preferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        AppCompatDelegate.setDefaultNightMode(preferences.getInt("app_theme", -1));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin_generation);
        Log.d("PinGenerationActivity", "onCreate: PinGenerationActivity iniciado.");

        // 1. Inicializar el servicio de conexión (obtener la instancia única)
        connectionService = MikrotikConnectionService.getInstance(this);

        //2: Inicializar el helper de la base de datos
        databaseHelper = new BatchDatabaseHelper(this);
        
        //3: Inicializar los componentes de la interfaz de usuario
        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);
        counterText = findViewById(R.id.counter_text);

        // Botones de tipo de pin 6 pestañas y spinner
        firstTabButton = findViewById(R.id.tab_ticket);         // "Primera pestaña: Ticket"
        secondTabButton = findViewById(R.id.tab_custom);        // "Segunda pestaña: Personalizado"
        thirdTabButton = findViewById(R.id.tab_odd_ticket);     // "Tercera pestaña: Ticket Impar"
        fourthTabButton = findViewById(R.id.tab_magic);         // "Cuarta pestaña: Código Magic"
        fifthTabButton = findViewById(R.id.tab_num_user);       // "Quinta pestaña: Num./User"
        sixthTabButton = findViewById(R.id.tab_even_ticket);    // "Sexta pestaña: Ticket Par"
        itemSpinner = findViewById(R.id.item_spinner);          // "Spinner de selección de perfil"

        // Botones de acción
        generateButton = findViewById(R.id.generate);

        // TextViews para información
        hintText = findViewById(R.id.hint_text);
        validityText = findViewById(R.id.validity_text);
        quantityText = findViewById(R.id.quantity_text);

        // Botones de imprimir y guardar
        printButton = findViewById(R.id.print);
        saveButton = findViewById(R.id.save);

        // Botón de restablecer (puede no estar en el layout)
        Button resetButton = findViewById(R.id.reset);
        // Only the reset button is optional in the layout. Every other view found here is used
        // without a null check, so the layout must contain it.
        if (resetButton != null) {
            resetButton.setOnClickListener(new ButtonClickListener(this, 0));
        }

        // Inicializar el ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false); // No cancelable hasta que termine la operación //CON FALSE NO SOPORTA EL BOTON ATRAS FISICO//

        // Establecer OnClickListeners
        generateButton.setOnClickListener(new ButtonClickListener(this, 1));
        printButton.setOnClickListener(new ButtonClickListener(this, 2));
        saveButton.setOnClickListener(new ButtonClickListener(this, 3));

        Log.d("PinGenerationActivity", "initUI() completado.");

        //5: Botones de "TIPO DE PIN".
        // Configuracion a los botones de tipo de pin.
        final View.OnClickListener listener = new ButtonClickListener(this, 4);
        firstTabButton.setOnClickListener(listener);
        secondTabButton.setOnClickListener(listener);
        thirdTabButton.setOnClickListener(listener);
        fourthTabButton.setOnClickListener(listener);
        fifthTabButton.setOnClickListener(listener);
        sixthTabButton.setOnClickListener(listener);

        // Configurar el botón 'firstTabButton' como seleccionado inicialmente al iniciar la aplicación
        firstTabButton.setSelected(true); // Se establece el estado de selección del primer botón de la pestaña.
        selectedButton = firstTabButton; // Se asigna el primer botón a la variable selectedButton para saber cuál está seleccionado.
        // This replaces the field's default of 0, so a generation always starts from at least 1
        // PIN.
        pinCount = 1; // Cantidad inicial de pines a generar.

        //6: Spinner (Perfiles).
        spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itemSpinner.setAdapter(spinnerAdapter);
        itemSpinner.setOnItemSelectedListener(new SpinnerItemListener(1, this));

        // 7: Tarea periódica en segundo plano (cada 60 segundos)
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new PinScreenUpdateTask(this, 15), 0, 60, TimeUnit.SECONDS);
          
        Log.d("PinGenerationActivity", "onCreate: Actualizaciones iniciales de UI y estado completadas.");}

            //*****Métodos de Gestión del Ciclo de Vida (onDestroy, onPause, onResume):*******
    // onDestroy:
     //******* M.OnDestroy: Liberación de Recursos:*******
    @Override
    public final void onDestroy() {
        // shutdown lets a run already in progress finish but starts no new ones. A run can
        // therefore still touch this activity just after it is destroyed.
        super.onDestroy();
        // Muy importante: Apagar el scheduler para evitar fugas o tareas colgadas
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        Log.d("PinGenerationActivity", "onDestroy: PinGenerationActivity destruida. Tareas en segundo plano detenidas.");
    }

        // onPause:
    @Override
    public final void onPause() {
        super.onPause();
        Log.d("PinGenerationActivity", "onPause: PinGenerationActivity en pausa.");
    }

        //M.onResume: Verificación de Conexión al Resume:
    @Override
    public final void onResume() {
        super.onResume();
        // Verificar si aún estamos conectados a Mikrotik al reanudar la actividad
        Log.d("PinGenerationActivity", "onResume: PinGenerationActivity reanudado. Verificando conexión...");

        // The check runs on the main thread 300 ms after resuming, not inside onResume itself.
        new Handler(Looper.getMainLooper()).postDelayed(new PinScreenUpdateTask(this, 0), 300);   
    }


        //**** M.ensureConnectedAndRun() Verificación de Conexión Antes de Ejecutar una Acción:*****
    public final void ensureConnectedAndRun(Runnable action) {
        if (connectionService.isConnectionValid()) {
            action.run();
        } else {
            Log.w("PinGenerationActivity", "ensureConnectedAndRun: Conexión inválida. Intentando reconectar...");
            runOnUiThread(new PinScreenUpdateTask(this, 4));

            new Thread(new AppTask(8, this, action)).start();
        }
    }

    
        //M.generatePins Generación de Pines:*****
    public final void generatePins() { // Muestra el progreso, deshabilita el botón de generar y delega la generación a ensureConnectedAndRun.
        // 12-hour hh with an AM/PM marker, in the device locale, so the marker text varies by
        // language. Used as the batch timestamp.
        String timestamp = new java.text.SimpleDateFormat("dd-MM-yyyy-hh:mm:ss a", java.util.Locale.getDefault())
                .format(new java.util.Date());

        progressDialog.setMessage("Generando " + pinCount + " PINs...");
        progressDialog.show();
        // Neither the button nor the dialog is restored in this method. Whatever completes the
        // batch has to do both.
        generateButton.setEnabled(false); // 🔒 Deshabilita botón mientras se genera

        // With a valid connection, BatchStarter runs synchronously on the thread that called
        // generatePins.
        ensureConnectedAndRun(new BatchStarter(
                this, selectedProfile, timestamp, pinCount
        ));
    }

 //*****M.UPDATE CLOCK******** 
    public final void updateClock() {
        // 24-hour HH here, unlike the 12-hour batch timestamp. This may be called from the
        // scheduler thread.
        String currentTime = new java.text.SimpleDateFormat("HH:mm:ss",
                java.util.Locale.getDefault()).format(new java.util.Date());
        // Actualização do relógio deve ocorrer no UI Thread
        runOnUiThread(new AppTask(12, this, currentTime));
    }//End updateClock

}// FIN DE LA CLASE PRINCIPAL.
