/*
 * Handles clicks on the PinListActivity buttons, with each instance bound to one action. Action 0
 * returns RESULT_OK and closes the screen. Action 1 writes activity.pinList to a PDF and offers it
 * through a share chooser. Any other value sends the list to the system print service through
 * PinPrintAdapter. The export and print paths both read activity.batch.number for naming, and both
 * stop with a toast when the list is empty.
 */
package app.hotspot.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.evsavia.HotSpotKey.PinListActivity;
import com.evsavia.HotSpotKey.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PinListActionListener implements View.OnClickListener {
    @NonNull public final PinListActivity activity;

    public final int action;

    public PinListActionListener(@NonNull PinListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0 -> {
                // The result must be set before finish() for the calling activity to receive it.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            case 1 -> {
                if (activity.pinList.isEmpty()) {
                    Toast.makeText(activity, "No hay pines para exportar",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The timestamp has one-second resolution, so two exports within the same
                    // second produce the same file name.
                    String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    // For example, batch number 7 gives "pines_Hkey-7_" followed by the timestamp.
                    // The same string is later used as the share subject.
                    String fileName = "pines_Hkey-" + activity.batch.number + "_" + timestamp;

                    // exportPdf signals failure by returning null, checked next. This call passes
                    // true, while PinPrintAdapter passes false for its temporary file.
                    File pdfFile = activity.exportPdf(activity.pinList, fileName, true);

                    if (pdfFile == null) {
                        Toast.makeText(activity, "Error creando archivo PDF",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The authority is the package name plus ".fileprovider", so it must
                            // match a FileProvider declared with exactly that authority.
                            // getUriForFile throws IllegalArgumentException for a file outside
                            // that provider's configured paths, which the catch below turns into a
                            // toast.
                            Uri uri = FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".fileprovider",
                                    pdfFile);

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/pdf");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                            // Without this flag the app chosen in the chooser could not read the
                            // content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            activity.startActivity(Intent.createChooser(intent, "Exportar PDF de Pines"));
                        } catch (Exception e) {
                            Log.e("PinListActivity", "Error exporting PDF: "
                                    + e.getMessage(), e);
                            Toast.makeText(activity, "Error al exportar archivo", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            default -> {
                if (activity.pinList.isEmpty()) {
                    Toast.makeText(activity, "No hay pines para imprimir",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // getSystemService can return null here, which is handled by the else branch
                    // below.
                    PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                    // For example, batch number 12 gives the app name followed by " - Lote
                    // Hkey-12", used both as the job name and as the document name inside the
                    // adapter.
                    String printJobName = activity.getString(R.string.app_name) + " - Lote Hkey-"
                            + activity.batch.number;

                    if (printManager != null) {
                        PrintDocumentAdapter adapter = new PinPrintAdapter(
                                activity, activity.pinList,
                                printJobName);
                        // The null attributes let the print framework start from its defaults. It
                        // then calls onLayout and onWrite on the adapter.
                        printManager.print(printJobName, adapter, null);
                    } else {
                        Toast.makeText(activity, "Error: No se pudo acceder al servicio de impresión",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
