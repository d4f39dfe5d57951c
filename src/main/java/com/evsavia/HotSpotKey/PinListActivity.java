package com.evsavia.HotSpotKey;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import app.hotspot.tasks.BatchItem;
import app.hotspot.tasks.PinListActionListener;
import app.hotspot.tasks.PinListAdapter;

import androidx.appcompat.app.AppCompatActivity;

import app.database.BatchDatabaseHelper;

import text.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//******CLASE PRINCIPAL: PinListActivity – Vista Detallada de Pines de un Lote*********** 
public class PinListActivity extends AppCompatActivity {

    //***"Componentes de la UI"***
    public RecyclerView pinRecyclerView;
    public TextView infoText;  // TextView para mostrar el nombre del lote, perfil y validez.

    public MaterialButton shareButton; // Botón de compartir.
    public MaterialButton saveButton;
    public MaterialButton printPdfButton;
    
    //"Datos y Base de Datos:"
    public BatchDatabaseHelper databaseHelper; // Instancia para interactuar con la base de datos local.
    public PinListAdapter pinAdapter;    // El adaptador que maneja la visualización de cada pin en el RecyclerView.

    public BatchItem batch;
    public ArrayList pinList;// Lista para almacenar los pines del lote.    

//*****M.onCreate: Inicialización:*******
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_list);

        // 1: Inicializar componentes de la UI
        pinRecyclerView = findViewById(R.id.pin_list_recyclerview);
        infoText = findViewById(R.id.info_text_view);

        shareButton = findViewById(R.id.share_button);
        printPdfButton = findViewById(R.id.imprimir_pdf);
        saveButton = findViewById(R.id.guardar_pdf);


        //2: Inicializar el helper de la base de datos
        databaseHelper = new BatchDatabaseHelper(this);

        //3: Configurar el botón de compartir
        shareButton.setOnClickListener(new PinListActionListener(this,0));

        //4: Configurar los botones de PDF.
        printPdfButton.setOnClickListener(new PinListActionListener(this, 1));
        saveButton.setOnClickListener(new PinListActionListener(this, 2));

        // 5: Obtener el batchId del Intent
        long batchId = getIntent().getLongExtra("BATCH_ID", -1);
        // -1 is the getLongExtra default for a missing extra, so a stored id of -1 is also
        // rejected.
        if (batchId == -1) { // Si no se encontró un ID de lote válido, mostrar error y cerrar la actividad.
            Log.e("PinListActivity", "onCreate: BATCH_ID no proporcionado o inválido.");
            Toast.makeText(this, "Error: ID de lote no encontrado.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 6: Obtener los detalles del lote desde la base de datos usando el batchId.
        try {
            batch = databaseHelper.getBatch(batchId);
            if (batch == null) {
                Log.e("PinListActivity", "onCreate: Lote no encontrado en la base de datos para ID: " + batchId);
                Toast.makeText(this, "Lote no encontrado.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } catch (Exception e) {
            Log.e("PinListActivity", "onCreate: Error al obtener lote de la base de datos para ID: " + batchId, e);
            Toast.makeText(this, "Error al cargar información del lote.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
       
        //7: Mostrar información del lote en la barra superior
        infoText.setText("Lote: Hkey-" + batch.batchName + " | Perfil: " + batch.profileName + " | Cantidad: " + batch.quantity + " | Validez: " + batch.validity);
        Log.d("PinListActivity", "onCreate: Información del lote mostrada: " + infoText.getText());

        //8: Obtener la lista de pines desde la base de datos.
        pinList = new ArrayList();
        try {
            pinList = databaseHelper.getPinCodes(batchId); // Obtiene los pines asociados a este lote.
            Log.d("PinListActivity", "onCreate: Pines cargados para el lote " + batchId + ": " + pinList.size());
        } catch (Exception e) {
            Log.e("PinListActivity", "onCreate: Error al obtener pines de la base de datos para lote: " + batchId, e);
            Toast.makeText(this, "Error al cargar los pines del lote.", Toast.LENGTH_LONG).show();
            pinList = new ArrayList(); // Inicializar una lista vacía para evitar future NPEs si falla la carga
        }
        // 10: Configurar el adaptador
        try {
            pinAdapter = new PinListAdapter(this, pinList, batch.profileName, batch.validity );
            pinRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false));
            pinRecyclerView.setAdapter(pinAdapter);
            Log.d("PinListActivity", "onCreate: Adaptador de pines configurado.");

        } catch (Exception e) {
            Log.e("PinListActivity", "onCreate: Error al configurar el PinDetailsAdapter o RecyclerView.", e);
            Toast.makeText(this, "Error al mostrar la lista de pines.", Toast.LENGTH_LONG).show();
        } // Esto conecta pinList con pinRecyclerView.

    } // Fin onCreate

   //*****Métodos de Gestión del Ciclo de Vida Adicionales****** 
    @Override
    public final void onResume() {
        super.onResume();
        Log.d("PinListActivity", "onResume: PinListActivity reanudada.");
    }

    @Override
    public final void onBackPressed() {
        // Devuelve RESULT_OK a la actividad que abrió esta pantalla
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    // Método unificado para exportar PDF
    public final File exportPdf(List pines, String filename, boolean isPrint) {
        PdfDocument document = new PdfDocument();
        int numColumns = 1;
        // 595 x 842 points is A4 at 72 points per inch. Page numbers start at 1.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create(); // A4
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        int startY;
        int headerOffset;
        int dateOffset;

        if (isPrint) { // Encabezado grande con lote y fecha; varias columnas
            paint.setTextSize(24);
            String dateTime = "Lote: Hkey-" + batch.batchName + " | " + new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.getDefault()).format(new Date());
            canvas.drawText(dateTime, 50, 50, paint);

            headerOffset = 40;
            startY = 90;
            dateOffset = 0;

        } else { // Nombre del lote y fecha por separado; una sola columna
            paint.setTextSize(14);
            String loteName = "Lote: Hkey-" + batch.batchName;
            String currentDate = "Fecha: " + new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault()).format(new Date());

            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(loteName, 50, 50, paint);

            paint.setTextSize(10);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            canvas.drawText(currentDate, 50, 70, paint);

            headerOffset = 20;
            dateOffset = 15;
            startY = 95;
        }

        int pinHeight = 51;
        // Rows per column: print (792-90)/51 = 13, non-print (792-95)/51 = 13.
        int pinsPerColumn = (int) Math.floor((792 - startY) / pinHeight);

        if (isPrint) {
            // For example, 30 PINs need ceil(30/13) = 3 columns, and 60 need 5, capped to 4. Zero
            // PINs give 0, forced to 1 so columnWidth never divides by zero.
            numColumns = (int) Math.ceil((double) pines.size() / pinsPerColumn);

            // Limitar a un máximo de 4 columnas
            if (numColumns > 4) {
                numColumns = 4;
            } else if (numColumns == 0) { // Sin pines, al menos 1 columna.
                numColumns = 1;
            }
        }

        // 495 points of usable width: 495 for one column, 123 each for four.
        int columnWidth = (595 - 100) / numColumns; // 100 es el margen total.
        // 52 PINs per page with 4 columns, 13 with one.
        int maxPinsPerPage = numColumns * pinsPerColumn;

        for (int i = 0; i < pines.size(); i++) {
            if (i > 0 && i % maxPinsPerPage == 0) {
                document.finishPage(page);
                // getPages counts finished pages only, so after page 1 is finished the next page
                // is numbered 2.
                pageInfo = new PdfDocument.PageInfo.Builder(595, 842, document.getPages().size() + 1).create();
                page = document.startPage(pageInfo);
                canvas = page.getCanvas();
            }

            int localIndex = i % maxPinsPerPage;
            int col = localIndex / pinsPerColumn;
            int row = localIndex % pinsPerColumn;
            int x = 50 + col * columnWidth;
            // Print baselines run from 90 (row 0) to 702 (row 12); non-print from 95 to 707. With
            // the +26 line, the last entry ends at 733, under 792.
            int y = row * pinHeight + (isPrint ? headerOffset + 50 : headerOffset + 50 + dateOffset + 10);

            // Dibujar el encabezado al inicio de cada página
            if (isPrint && localIndex == 0) {
                paint.setTextSize(24);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                canvas.drawText("Lote: Hkey-" + batch.batchName + " | " + new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.getDefault()).format(new Date()), 50, 50, paint);
            }


            String pinText = Strings.concat("P: ", (String) pines.get(i));
            String validityText = "Validez: " + batch.validity;
            String loteText = "Lote: Hkey-" + batch.batchName;

            paint.setTextSize(12);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(pinText, x, y, paint);

            paint.setTextSize(8);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            canvas.drawText(validityText, x, y + 16, paint);

            paint.setTextSize(8);
            canvas.drawText(loteText, x, y + 26, paint);
        }

        document.finishPage(page);

        // Guardar el archivo PDF
        File file = new File(getExternalFilesDir(null), Strings.withExtension(filename, ".pdf"));
        // The file is returned only after the document is written. Any IOException is logged and
        // the method returns null, so callers must check for null.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            document.writeTo(fos);
            return file;
        } catch (java.io.IOException e) {
            Log.e("PinListActivity", "Error writing PDF file", e);
            return null;
        } finally {
            document.close();
        }
    }
}// FIN DE LA CLASE PRINCIPAL.
