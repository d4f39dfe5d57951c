/*
 * Unlike Android, which renders every drawing call into the PDF, this stub keeps only drawText
 * calls and writes them as Helvetica or Helvetica-Bold text; shapes, bitmaps and colours are
 * dropped.
 */
package stubs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for Android's native PDF renderer, which Robolectric lacks: a shadow of PdfDocument
 * whose page canvases record the text drawn on them, and whose writeTo writes a real PDF with
 * that text at its position and size, one PDF page of the given size per finished page.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<TextCanvas> canvases = new ArrayList<>();
    private TextCanvas current;
    private boolean closed;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        if (closed || current != null) {
            throw new IllegalStateException(closed ? "document is closed!" : "current page not finished!");
        }
        current = new TextCanvas(pageInfo);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, current),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    /**
     * Android also throws on a closed document and finishes the page, releasing its canvas; this
     * stub does neither, so text drawn after finishing still reaches the output.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        if (current == null || page.getCanvas() != current) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(current.pageInfo);
        canvases.add(current);
        current = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Unlike Android, a started but unfinished page raises no error here and is simply left
        // out.
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int pageCount = canvases.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++) {
            kids.append(5 + 2 * i).append(" 0 R ");
        }
        write(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pageCount + " >>");
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pageCount; i++) {
            TextCanvas canvas = canvases.get(i);
            int width = canvas.pageInfo.getPageWidth();
            int height = canvas.pageInfo.getPageHeight();
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                    + " /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents " + (6 + 2 * i) + " 0 R >>");
            byte[] content = canvas.content.toString().getBytes(StandardCharsets.ISO_8859_1);
            offsets.add(pdf.size());
            write(pdf, offsets.size() + " 0 obj\n<< /Length " + content.length + " >>\nstream\n");
            pdf.write(content);
            write(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        out.write(pdf.toByteArray());
    }

    /**
     * Android's close throws while a page is unfinished; this stub only marks the document closed.
     */
    @Implementation
    protected void close() {
        closed = true;
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A page's canvas: keeps each drawText as a PDF text operation, y measured from the top. */
    private static final class TextCanvas extends Canvas {
        final PdfDocument.PageInfo pageInfo;
        final StringBuilder content = new StringBuilder();

        TextCanvas(PdfDocument.PageInfo pageInfo) {
            this.pageInfo = pageInfo;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            Typeface typeface = paint.getTypeface();
            String font = typeface != null && typeface.isBold() ? "/F2" : "/F1";
            StringBuilder escaped = new StringBuilder();
            for (char c : text.toCharArray()) {
                if (c == '(' || c == ')' || c == '\\') {
                    escaped.append('\\');
                }
                escaped.append(c < 256 ? c : '?');
            }
            content.append(String.format(java.util.Locale.US, "BT %s %.1f Tf %.1f %.1f Td (%s) Tj ET\n",
                    font, paint.getTextSize(), x, pageInfo.getPageHeight() - y, escaped));
        }
    }
}
