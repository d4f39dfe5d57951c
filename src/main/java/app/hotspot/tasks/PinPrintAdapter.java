/*
 * Prints the PIN list by rendering it to a temporary PDF through PinListActivity.exportPdf and
 * streaming that file into the destination the print framework provides. onLayout reports a
 * single-page document. onWrite copies the whole file whatever page ranges are requested, then
 * deletes the temporary file.
 */
package app.hotspot.tasks;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import androidx.annotation.NonNull;

import com.evsavia.HotSpotKey.PinListActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PinPrintAdapter extends PrintDocumentAdapter {
    @NonNull public final List pins;
    @NonNull public final PinListActivity activity;
    @NonNull public final String jobName;
    /**
     * Set to 1 inside onLayout and not read anywhere else in this class.
     */
    public int pageCount;

    public PinPrintAdapter(@NonNull PinListActivity activity, @NonNull ArrayList pins,
                    @NonNull String jobName) {
        this.activity = activity;
        this.pins = pins;
        this.jobName = jobName;
    }

    @Override
    public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                               CancellationSignal cancellationSignal, LayoutResultCallback callback,
                               Bundle metadata) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount = 1)
                .build();

        // Passing true reports the layout as changed, so the framework requests a fresh onWrite.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public final void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                              CancellationSignal cancellationSignal,
                              WriteResultCallback callback) {
        if (cancellationSignal.isCanceled()) {
            callback.onWriteCancelled();
            return;
        }

        // Passing false here differs from the share export. A null result means no file was
        // produced and is reported through onWriteFailed.
        File tempPdfFile = activity.exportPdf(pins,
                "temp_print_doc", false);
        if (tempPdfFile == null) {
            callback.onWriteFailed("Error creating temporary PDF file");
            return;
        }

        try (FileInputStream in = new FileInputStream(tempPdfFile);
             FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {

            // The copy uses 4096-byte chunks. read returns -1 at end of file, and only the len
            // bytes actually read are written each time.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            // Echoes the requested page ranges back as the pages written.
            callback.onWriteFinished(pages);
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
        } finally {
            // The delete runs in finally, so the temporary file is removed after a successful copy
            // and after an IOException. Both streams have already been closed by the
            // try-with-resources.
            tempPdfFile.delete();
        }
    }
}
