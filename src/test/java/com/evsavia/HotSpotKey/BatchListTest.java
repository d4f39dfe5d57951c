/*
 * Exercises the batch list and PIN list screens end to end. Batches are written straight into the
 * local database and added as hotspot users on the router that RouterTest provides. The screens
 * are then driven by clicks, and the tests check their toasts, started intents, exported PDFs and
 * the users left on the router. PDFs are read back as text through the pdftotext command, which
 * must be on the path. Printing goes to a shadow PrintManager that records the job name and
 * document adapter instead of reaching the system spooler.
 */
package com.evsavia.HotSpotKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.TextView;

import app.database.BatchDatabaseHelper;
import app.hotspot.tasks.BatchAdapter;
import app.hotspot.tasks.PinPrintAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatchListTest.RecordingPrintManager.class)
public class BatchListTest extends RouterTest {

    /** Stores a batch of count PINs, each also a user on the router, as a generation leaves them. */
    private List<String> store(BatchDatabaseHelper db, String name, int count) {
        // insertBatch returns the new row id, which seeds the PIN numbers.
        long id = db.insertBatch(name, "Temp_1Hora", count, "1h");
        List<String> pins = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each PIN is id times 1000 plus its index, zero-padded to six digits: batch 2 with
            // count 3 gives 002000, 002001 and 002002. The list therefore comes back in ascending
            // order, and PINs stay distinct across batches only while count is below 1000.
            String pin = String.format("%06d", id * 1000 + i);
            db.insertPin(pin, "Temp_1Hora", id);
            // The router user's name and password are both the PIN, and the deletion test later
            // finds the users by that name.
            router.add("/ip/hotspot/user", "name=" + pin, "password=" + pin, "profile=Temp_1Hora");
            pins.add(pin);
        }
        return pins;
    }

    private PinListActivity openBatch(int count) {
        // BATCH_ID is fixed at 1. This relies on the batch below being the first one stored in the
        // test's fresh database, so insertBatch returns 1.
        ActivityController<PinListActivity> controller = Robolectric.buildActivity(PinListActivity.class,
                new Intent().putExtra("BATCH_ID", 1L));
        // The batch is stored after the activity is built but before setup, so onCreate already
        // finds it.
        store(new BatchDatabaseHelper(controller.get()), "lote", count);
        return controller.setup().get();
    }

    static String pdfText(File pdf, String... options) throws Exception {
        List<String> command = new ArrayList<>(List.of("pdftotext"));
        command.addAll(List.of(options));
        command.addAll(List.of(pdf.getPath(), "-"));
        // The trailing - sends the text to standard output, and stderr is merged into it, so a
        // failing run's message becomes the assertion text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String text = new String(process.getInputStream().readAllBytes());
        // waitFor comes after all output has been read, so the process never blocks on a full
        // pipe.
        assertEquals(text, 0, process.waitFor());
        return text;
    }

    private static String rowText(BatchListActivity list, int row, int id) {
        // Reads from the row'th visible child, so rows must already be laid out; the callers wait
        // for that first.
        return ((TextView) list.recyclerView.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsOpensAndDeletesBatches() throws Exception {
        // Credentials pointing at the router let the batch deletion also reach the router.
        app().saveCredentials("127.0.0.1", USER, PORT, PASSWORD);
        // The activity is only created, not started, so both batches are stored before it loads
        // its list.
        ActivityController<BatchListActivity> controller = Robolectric.buildActivity(BatchListActivity.class).create();
        BatchListActivity list = controller.get();
        List<String> older = store(list.dbHelper, "01-12-2026-09:00:00 AM", 2);
        List<String> newer = store(list.dbHelper, "02-12-2026-10:30:00 AM", 3);
        controller.start().resume().visible();
        waitFor(() -> list.recyclerView.getChildCount() == 2);
        // The second batch stored is listed first.
        assertEquals("02-12-2026-10:30:00 AM", rowText(list, 0, R.id.batchNameText));
        assertEquals("Perfil: Temp_1Hora", rowText(list, 0, R.id.profileText));
        assertEquals("Pines: 3", rowText(list, 0, R.id.pinsCountText));
        assertTrue(rowText(list, 0, R.id.createdText).startsWith("Creado: 20"));
        assertEquals("01-12-2026-09:00:00 AM", rowText(list, 1, R.id.batchNameText));

        list.recyclerView.getChildAt(0).findViewById(R.id.viewPinsButton).performClick();
        PinListActivity pins = open(shadowOf(list).getNextStartedActivity());
        // The PIN screen shows the stored batch name with the Hkey- prefix added.
        assertEquals("Lote: Hkey-02-12-2026-10:30:00 AM | Perfil: Temp_1Hora | Cantidad: 3 | Validez: 1h",
                pins.infoText.getText().toString());
        List<String> shown = new ArrayList<>(pins.pinList);
        // The screen's PIN order is not asserted; the PINs are sorted to match the ascending list
        // that store returned.
        shown.sort(null);
        assertEquals(newer, shown);
        assertEquals(3, pins.pinAdapter.getItemCount());
        waitFor(() -> pins.pinRecyclerView.getChildCount() > 0);
        TextView firstPin = pins.pinRecyclerView.getChildAt(0).findViewById(R.id.pin_text);
        assertEquals("PIN: " + pins.pinList.get(0), firstPin.getText().toString());

        // Deleting the top row removes the newer batch, id 2. The local rows go at once, and the
        // router deletion is reported later by a second toast.
        list.recyclerView.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertEquals("Lote eliminado localmente", ShadowToast.getTextOfLatestToast());
        assertNull(list.dbHelper.getBatch(2));
        assertTrue(list.dbHelper.getPinCodes(2).isEmpty());
        assertEquals(1, ((BatchAdapter) list.recyclerView.getAdapter()).batches.size());
        // String.valueOf turns a missing toast text into the word null, so startsWith never throws
        // while waiting.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("MikroTik:"));
        assertEquals("MikroTik: Eliminados: 3/3 pines | Errores: 0", ShadowToast.getTextOfLatestToast());
        List<String> left = new ArrayList<>();
        router.rows("/ip/hotspot/user").forEach(user -> left.add(user.get("name")));
        // Only the older batch's two users remain on the router.
        assertEquals(older, left);
    }

    @Test
    public void exportWritesThePdfAndSharesIt() throws Exception {
        // 30 PINs: more than one printed column of 13, but fewer than a shared page of 52.
        PinListActivity screen = openBatch(30);
        screen.printPdfButton.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent. The PDF travels as a content URI from the app's file
        // provider, and its last path segment is the file name in the external files directory.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.evsavia.HotSpotKey.fileprovider", uri.getAuthority());
        String text = pdfText(new File(screen.getExternalFilesDir(null), uri.getLastPathSegment()));
        assertTrue(text.contains("Lote: Hkey-lote"));
        for (Object pin : screen.pinList) {
            // Each PIN is printed as P: followed by the PIN.
            assertTrue(pin + " missing", text.contains("P: " + pin));
        }
    }

    @Test
    public void printHandsTheSpoolerTheSamePdf() throws Exception {
        PinListActivity screen = openBatch(5);
        screen.saveButton.performClick();
        // The job is named after the batch id, while the document text carries the batch name.
        assertEquals("Hkey Hotspot - Lote Hkey-1", RecordingPrintManager.jobName);
        PrintDocumentAdapter adapter = RecordingPrintManager.adapter;
        assertTrue(adapter instanceof PinPrintAdapter);

        PrintDocumentInfo[] layout = new PrintDocumentInfo[1];
        // The test plays the spooler: layout first, then write, with null passed as the old
        // attributes.
        adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        layout[0] = info;
                    }
                }, new Bundle());
        // Five PINs fit on a single page.
        assertEquals(1, layout[0].getPageCount());
        File printed = new File(screen.getCacheDir(), "spooled.pdf");
        // One-element arrays let the anonymous callbacks hand their results back to the test.
        PageRange[][] written = new PageRange[1][];
        // The adapter closes the descriptor's stream when it has written the document.
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = pages;
                    }
                });
        assertEquals(PageRange.ALL_PAGES, written[0][0]);
        String text = pdfText(printed);
        assertTrue(text.contains("Lote: Hkey-lote"));
        for (Object pin : screen.pinList) {
            assertTrue(text.contains("P: " + pin));
        }
    }

    /** The x of each PIN on the pages of a PDF, one set a page. */
    private static List<Set<String>> pinColumns(File pdf) throws Exception {
        List<Set<String>> pages = new ArrayList<>();
        // With -bbox the output has one <page element per page and a box per word. Splitting on
        // <page leaves the text before the first page as element 0, which subList drops.
        for (String page : pdfText(pdf, "-bbox").split("<page ")) {
            Set<String> columns = new TreeSet<>();
            // Only the integer part of the xMin of each P: label is kept. PINs in one column share
            // that value, so the size of a page's set is its column count.
            Matcher word = Pattern.compile("<word xMin=\"([0-9]+)\\.[^>]*>P:</word>").matcher(page);
            while (word.find()) {
                columns.add(word.group(1));
            }
            pages.add(columns);
        }
        return pages.subList(1, pages.size());
    }

    @Test
    public void largeBatchesFillColumnsThenPages() throws Exception {
        PinListActivity screen = openBatch(60);
        // Shared: up to four columns of 13, so 52 PINs a page; printed: one column of 13 a page.
        Set<String> one = Set.of("50");
        Set<String> four = new TreeSet<>(List.of("50", "173", "296", "419"));
        // Shared, 60 PINs fill page one with 52 across four columns and put the remaining 8 in
        // page two's first column. Printed, they take 60 / 13 rounded up, which is 5 pages of one
        // column.
        assertEquals(List.of(four, one), pinColumns(screen.exportPdf(screen.pinList, "compartir", true)));
        assertEquals(List.of(one, one, one, one, one), pinColumns(screen.exportPdf(screen.pinList, "imprimir", false)));
    }

    @Test
    public void emptyAndMissingBatches() {
        // The shadow's static field may still hold an adapter from an earlier test. It is cleared
        // so the null check below shows that nothing was printed here.
        RecordingPrintManager.adapter = null;
        PinListActivity noId = Robolectric.buildActivity(PinListActivity.class).setup().get();
        assertEquals("Error: ID de lote no encontrado.", ShadowToast.getTextOfLatestToast());
        assertTrue(noId.isFinishing());
        PinListActivity missing = Robolectric.buildActivity(PinListActivity.class,
                new Intent().putExtra("BATCH_ID", 99L)).setup().get();
        assertEquals("Lote no encontrado.", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        // A stored batch with no PINs: export and print both refuse with a toast, and the print
        // shadow stays untouched.
        PinListActivity empty = openBatch(0);
        empty.printPdfButton.performClick();
        assertEquals("No hay pines para exportar", ShadowToast.getTextOfLatestToast());
        empty.saveButton.performClick();
        assertEquals("No hay pines para imprimir", ShadowToast.getTextOfLatestToast());
        assertNull(RecordingPrintManager.adapter);
        // On an empty batch, the share button sets RESULT_OK and closes the screen.
        empty.shareButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
        assertTrue(empty.isFinishing());

        BatchListActivity list = Robolectric.buildActivity(BatchListActivity.class).setup().get();
        list.actionButton.performClick();
        assertTrue(list.isFinishing());
    }

    /** Takes the place of the print spooler's service: keeps what the app hands it. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        static String jobName;
        /**
         * Static, so these values outlive a test; a test that checks for no print must reset them
         * first.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            // The shadowed print returns no PrintJob at all.
            return null;
        }
    }
}
