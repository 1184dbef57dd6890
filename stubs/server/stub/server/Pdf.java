// Part of the stand-in for the app's HTTP API (not to be had here): see StubServer and the README.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Writes a one-page PDF (Helvetica, text lines) by hand. Non-ASCII characters appear as \\uXXXX. */
final class Pdf {
    private Pdf() {
    }

    static byte[] page(List<String> lines) {
        StringBuilder content = new StringBuilder("BT\n/F1 11 Tf\n14 TL\n50 800 Td\n");
        int count = 0;
        for (String line : wrap(lines, 90)) {
            if (count++ >= 54) break;
            content.append('(').append(escape(line)).append(") Tj T*\n");
        }
        content.append("ET\n");
        byte[] stream = content.toString().getBytes(StandardCharsets.US_ASCII);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                + "/Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Length " + stream.length + " >>\nstream\n" + content + "endstream");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) tail.append(String.format("%010d 00000 n \n", off));
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, tail.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    /** Non-ASCII as \\uXXXX, then PDF string escapes for backslash and parentheses. */
    static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '(' || c == ')') sb.append('\\').append(c);
            else if (c >= 32 && c < 127) sb.append(c);
            else if (c == '\t') sb.append(' ');
            else if (c >= 127) sb.append("\\\\u").append(String.format("%04x", (int) c));
        }
        return sb.toString();
    }

    private static List<String> wrap(List<String> lines, int width) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            for (String part : line.split("\n", -1)) {
                String ascii = asciiForm(part);
                if (ascii.isEmpty()) out.add("");
                while (!ascii.isEmpty()) {
                    int cut = Math.min(width, ascii.length());
                    out.add(ascii.substring(0, cut));
                    ascii = ascii.substring(cut);
                }
            }
        }
        return out;
    }

    /** The text as it will be printed (non-ASCII as \\uXXXX), so wrapping counts printed characters. */
    private static String asciiForm(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= 127) sb.append("\\u").append(String.format("%04x", (int) c));
            else if (c >= 32 || c == '\t') sb.append(c == '\t' ? ' ' : c);
        }
        return sb.toString();
    }
}
