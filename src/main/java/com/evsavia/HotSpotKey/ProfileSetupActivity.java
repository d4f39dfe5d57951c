package com.evsavia.HotSpotKey;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;
import com.google.android.material.textfield.TextInputEditText;

import app.hotspot.tasks.ProfileCheckTask;
import app.hotspot.tasks.ProfileModeListener;
import app.hotspot.tasks.ProfileSetupClickListener;
import app.hotspot.tasks.ToggleCheckListener;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

//***CLASE PRINCIPAL: ProfileSetupActivity – Pantalla de Configuración de Perfiles de Hotspot***
public class ProfileSetupActivity extends AppCompatActivity {

    
    //"**Componentes de la Interfaz de Usuario (UI):**" 
    public RadioGroup durationGroup;
    public RadioButton unlimitedRadio;
    public Spinner durationSpinner;
    public CheckBox limitCheckBox;
    public TextInputEditText nameInput;
    public TextInputEditText priceInput;
    public Button saveButton, cancelButton;
    /**
     * Keys are the spinner labels and values the duration strings, for example "1 Semana" to "7d"
     * and "1 Mes" to "30d". A lookup by label only succeeds if the label matches a key here
     * exactly.
     */
    public final HashMap<String, String> durationValues = new HashMap<>();

    //"**Varios:**"
    public ProgressDialog progressDialog; // Indicador de carga.
    public MikrotikConnectionService connectionService; // Instancia del servicio que gestiona las operaciones de red con el Mikrotik.

    //"**Métodos de Gestión del Ciclo de Vida (onCreate, onResume):**"

    //***OnCreate: Inicialización*** 
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_setup);

        // Inicializar el mapa de valores para la duración
        durationValues.put("Seleccionar duración", "");
        durationValues.put("1 Hora", "1h");
        durationValues.put("2 Horas", "2h");
        durationValues.put("4 Horas", "4h");
        durationValues.put("1 Dia", "1d");
        durationValues.put("1 Semana", "7d");
        durationValues.put("1 Mes", "30d");

        //1: Obtener la instancia del servicio
        connectionService = MikrotikConnectionService.getInstance(this);

        // 2: Inicializar componentes de la UI
        durationSpinner = findViewById(R.id.duration_spinner);
        durationGroup = findViewById(R.id.duration_group);
        unlimitedRadio = findViewById(R.id.radio_unlimited);
        RadioButton radioButtonLimit = findViewById(R.id.radio_limit);

        saveButton = findViewById(R.id.save_button);
        cancelButton = findViewById(R.id.cancel_button);
        limitCheckBox = findViewById(R.id.limit_date_checkbox);

        nameInput = findViewById(R.id.nombre_input);
        priceInput = findViewById(R.id.price_input);

        // 3: Inicializar ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false); //con false no es cancelable

        //4: Crear un ArrayAdapter desde el recurso de arreglo de duraciones
        ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter.createFromResource(this,
                R.array.duration_array, android.R.layout.simple_spinner_item);
        // Apply a built-in dropdown layout for the list items
        durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(durationAdapter);

        // 5: Listener para el grupo de opciones de duración.
        durationGroup.setOnCheckedChangeListener(new ProfileModeListener(this));

        //6: Estado inicial del spinner según la opción seleccionada
        durationSpinner.setEnabled(unlimitedRadio.isChecked());

        limitCheckBox.setOnCheckedChangeListener(new ToggleCheckListener(this,0));

        // Listeners de botones para guardar y cancelar.
        saveButton.setOnClickListener(new ProfileSetupClickListener(this,0));
        cancelButton.setOnClickListener(new ProfileSetupClickListener(this,1));

    } // Fin OnCreate
    @Override
    public final void onResume() {

        super.onResume();

        // Without an active connection the screen is replaced by LoginActivity. The return keeps
        // the profile check from starting.
        if (!connectionService.hasActiveConnection()) {
            Toast.makeText(this, "Conexión perdida. Reconecte por favor.", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        if (!connectionService.hasActiveConnection()) {
            return;
        }

        // Each resume starts a new plain thread, so quick repeated resumes can run checks that
        // overlap.
        new Thread(new ProfileCheckTask(this, 0)).start();

    }

}// FIN DE LA CLASE PRINCIPAL.
