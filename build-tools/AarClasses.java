import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Maven resolves AAR dependencies but never puts their classes on a class path.
 * Usage (single-file program): java AarClasses.java AAR_DIR DEST_DIR
 * Extracts the classes of every AAR_DIR/*.aar (its classes.jar and libs/*.jar) into DEST_DIR.
 */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path src = Paths.get(args[0]);
        Path dest = Paths.get(args[1]).toAbsolutePath().normalize();
        Files.createDirectories(dest);
        // The destination has already been created by this point, so a missing source directory
        // leaves an empty destination and prints nothing.
        if (!Files.isDirectory(src)) {
            return;
        }
        int n = 0;
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(src, "*.aar")) {
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String name = e.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                                n += extract(jar, dest);
                            }
                        }
                    }
                }
            }
        }
        System.out.println("AarClasses: " + n + " files from " + src + " -> " + dest);
    }

    private static int extract(ZipInputStream jar, Path dest) throws IOException {
        int n = 0;
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Every jar carries its own manifest, and this one is never copied into the
            // destination.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) {
                continue;
            }
            Path out = dest.resolve(e.getName()).normalize();
            // An entry such as ../x normalizes to a path outside dest and is skipped, so every
            // file written stays under the destination.
            if (!out.startsWith(dest)) {
                continue;
            }
            Files.createDirectories(out.getParent());
            // Files.copy reads the ZipInputStream only to the end of the current entry. A class
            // present in two jars ends up as the copy written last.
            Files.copy(jar, out, REPLACE_EXISTING);
            n++;
        }
        return n;
    }
}
