import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A build step: R.java holds anim as type 0x01 and attr as type 0x02, while aapt only writes a
 * table whose type 0x01 is attr. public.xml pins anim in type 0x02; this swaps types 1 and 2 in the
 * resources.arsc of the apk given, so that R.anim ids resolve. Run: java build/SwapArscTypes.java APK
 */
public class SwapArscTypes {

    private static final int RES_TABLE_PACKAGE_TYPE = 0x0200;
    private static final int RES_TABLE_TYPE_TYPE = 0x0201;
    private static final int RES_TABLE_TYPE_SPEC_TYPE = 0x0202;

    public static void main(String[] args) throws Exception {
        Path apk = Paths.get(args[0]);
        Path patched = Paths.get(args[0] + ".tmp");
        try (ZipFile zip = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(patched.toFile()))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                byte[] data = readAll(zip.getInputStream(entry));
                ZipEntry copy = new ZipEntry(entry.getName());
                if (entry.getName().equals("resources.arsc")) {
                    swapTypes(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                }
                if (entry.getMethod() == ZipEntry.STORED || entry.getName().equals("resources.arsc")) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setMethod(ZipEntry.STORED);
                    copy.setSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(patched, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    private static void swapTypes(ByteBuffer table) {
        int pkg = table.getShort(2);
        while (table.getShort(pkg) != RES_TABLE_PACKAGE_TYPE) {
            pkg += table.getInt(pkg + 4);
        }
        int pkgEnd = pkg + table.getInt(pkg + 4);
        // The type names: the first two string offsets of the package's type string pool.
        int typeStrings = pkg + table.getInt(pkg + 268);
        int offsets = typeStrings + table.getShort(typeStrings + 2);
        int first = table.getInt(offsets);
        table.putInt(offsets, table.getInt(offsets + 4));
        table.putInt(offsets + 4, first);
        // The id byte of every typeSpec and type chunk of types 1 and 2.
        for (int chunk = pkg + table.getShort(pkg + 2); chunk < pkgEnd; chunk += table.getInt(chunk + 4)) {
            int type = table.getShort(chunk);
            if (type == RES_TABLE_TYPE_TYPE || type == RES_TABLE_TYPE_SPEC_TYPE) {
                byte id = table.get(chunk + 8);
                if (id == 1 || id == 2) {
                    table.put(chunk + 8, (byte) (3 - id));
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream input = in; ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            input.transferTo(bytes);
            return bytes.toByteArray();
        }
    }
}
