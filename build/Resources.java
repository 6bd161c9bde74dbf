/*
 * Prepares Android library archives for a Maven build with aapt. main unpacks the classes of every
 * main and test AAR into the class output folders and extracts and rewrites their resources. It
 * then writes one ids.xml for all library ids, runs aapt once over the app and library resources,
 * and writes an R class per library package from that library's R.txt names and aapt's own symbol
 * values. A stamp file lets a rerun with unchanged AARs skip unpacking and extraction. R
 * generation runs every time, because genDir is always wiped.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by Maven in generate-sources): unpacks the classes of the AARs that Maven copied to
 * target/aars, prepares their resources so that Debian's aapt v1 takes them, and runs aapt: R of the app,
 * one R per library package, and target/resources.ap_ for Robolectric.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class Resources {
    static final String APP_PACKAGE = "com.fenrotia.chempuz";
    static final int MAX_RES_VERSION = 29;

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String frameworkRes = args[2];
        Path mainAars = target.resolve("aars/main"), testAars = target.resolve("aars/test");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path resDir = target.resolve("aar-res"), genDir = target.resolve("generated-sources/r");
        Path stamp = target.resolve("aar-res/.stamp");

        // An AAR present in both folders, matched by file name, is handled only as main, so its
        // classes go to classes and not also to test-classes.
        List<Path> main = list(mainAars), test = new ArrayList<>(list(testAars));
        Set<String> mainNames = new HashSet<>();
        for (Path p : main) mainNames.add(p.getFileName().toString());
        test.removeIf(p -> mainNames.contains(p.getFileName().toString()));

        Map<String, List<String>> libraries = new TreeMap<>(); // package -> R.txt lines
        List<Path> libraryRes = new ArrayList<>();
        // Fresh only when the stamp exists, every AAR is older than it, and an unpacked library
        // class is still in classes; with no AARs newest returns 0, so the stamp and the class
        // file decide. When not fresh, deleting resDir also removes the stamp inside it.
        boolean fresh = Files.exists(stamp) && newest(main, test) < Files.getLastModifiedTime(stamp).toMillis()
                && Files.exists(classes.resolve("androidx/appcompat/app/AppCompatActivity.class"));
        if (!fresh) deleteTree(resDir);
        for (Path aar : main) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = resDir.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                if (!fresh) unpackClasses(zip, classes);
                String manifest = read(zip, "AndroidManifest.xml");
                // The first package attribute in the manifest names the library; an AAR without a
                // manifest or R.txt adds nothing to libraries, and AARs sharing a package pool
                // their R.txt lines.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest == null ? "" : manifest);
                String rTxt = read(zip, "R.txt");
                if (m.find() && rTxt != null) libraries.computeIfAbsent(m.group(1), k -> new ArrayList<>()).addAll(Arrays.asList(rTxt.split("\n")));
                if (!fresh) extractRes(zip, out.resolve("res"));
            }
            // Checked even when fresh, so folders extracted by an earlier run still join the aapt
            // call.
            if (Files.isDirectory(out.resolve("res"))) libraryRes.add(out.resolve("res"));
        }
        if (!fresh) for (Path aar : test) try (ZipFile zip = new ZipFile(aar.toFile())) { unpackClasses(zip, testClasses); }

        // Library layouts name ids that only their R.txt declares: declare all of them.
        Path ids = resDir.resolve("_ids/res/values/ids.xml");
        Set<String> idNames = new TreeSet<>();
        for (List<String> lines : libraries.values())
            for (String line : lines) { String[] f = line.trim().split(" "); if (f.length >= 3 && f[1].equals("id")) idNames.add(f[2]); }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : idNames) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.createDirectories(ids.getParent());
        Files.writeString(ids, sb.append("</resources>\n").toString());

        deleteTree(genDir);
        Files.createDirectories(genDir);
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        // -m makes aapt write R.java under package folders in genDir; the app's res is the first
        // -S folder, so its resources take precedence over library ones, and --auto-add-overlay
        // lets library folders add new names.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        for (Path p : libraryRes) { cmd.add("-S"); cmd.add(p.toString()); }
        cmd.addAll(List.of("-S", ids.getParent().getParent().toString(), "-J", genDir.toString(),
                "--output-text-symbols", symbols.toString(), "-F", target.resolve("resources.ap_").toString()));
        // Output is read to the end before waitFor, so a full pipe cannot stall aapt; overlay
        // notices are dropped.
        Process aapt = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(aapt.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; )
                if (!line.startsWith("nothing matches overlay file")) System.out.println(line);
        }
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // One R per library package, with the names of its R.txt and the values of the app's.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // A limit of four fields keeps a styleable array's whole brace list as the value, so
            // "int[] styleable Foo { 0x1, 0x2 }" maps "styleable/Foo" to "int[] { 0x1, 0x2 }".
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + "/" + f[2], f[0] + " " + f[3]);
        }
        for (Map.Entry<String, List<String>> lib : libraries.entrySet()) {
            // A library entry with the app's package is skipped, so no second R is written for
            // that package.
            if (lib.getKey().equals(APP_PACKAGE)) continue;
            Map<String, Map<String, String>> types = new TreeMap<>();
            for (String line : lib.getValue()) {
                String[] f = line.trim().split(" ", 4);
                if (f.length < 4) continue;
                // Each library name takes the value aapt assigned, so library code and app
                // resources agree on ids; a name aapt did not produce keeps the library's own
                // value.
                String v = values.get(f[1] + "/" + f[2]);
                if (v == null) v = f[0] + " " + f[3];
                types.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], v);
            }
            StringBuilder r = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Map<String, String>> t : types.entrySet()) {
                r.append("    public static final class ").append(t.getKey()).append(" {\n");
                for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                    String[] tv = e.getValue().split(" ", 2);
                    boolean array = tv[0].equals("int[]");
                    // An int[] value "{ 0x1, 0x2 }" is written as "new int[] { 0x1, 0x2 }" to be
                    // valid Java; the TreeMaps order classes and fields by name, so the output is
                    // the same on every run.
                    r.append("        public static final ").append(tv[0]).append(' ').append(e.getKey()).append(" = ")
                            .append(array ? tv[1].replace("{", "new int[] {") : tv[1]).append(";\n");
                }
                r.append("    }\n");
            }
            Path file = genDir.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, r.append("}\n").toString());
        }
        // Written last and only after a full run, so a run that fails partway leaves no stamp and
        // the next one redoes the unpacking.
        if (!fresh) { Files.createDirectories(stamp.getParent()); Files.writeString(stamp, ""); }
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Sorting gives a stable order to the unpacking and to the -S folders.
        try (var s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
    }

    static long newest(List<Path> a, List<Path> b) throws IOException {
        long n = 0;
        for (Path p : a) n = Math.max(n, Files.getLastModifiedTime(p).toMillis());
        for (Path p : b) n = Math.max(n, Files.getLastModifiedTime(p).toMillis());
        return n;
    }

    static String read(ZipFile zip, String entry) throws IOException {
        ZipEntry e = zip.getEntry(entry);
        if (e == null) return null;
        try (InputStream in = zip.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static void unpackClasses(ZipFile aar, Path into) throws IOException {
        for (ZipEntry e : Collections.list(aar.entries())) {
            String n = e.getName();
            // Only classes.jar and jars under libs/ are unpacked; META-INF entries are skipped,
            // and REPLACE_EXISTING lets a later AAR's class overwrite an earlier one of the same
            // name.
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
                try (ZipInputStream jar = new ZipInputStream(aar.getInputStream(e))) {
                    for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                        if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                        Path out = into.resolve(c.getName());
                        Files.createDirectories(out.getParent());
                        // Files.copy reads only to the end of the current entry and leaves the
                        // stream open, so the loop can move on to the next entry.
                        Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
        }
    }

    /**
     * Two passes: the first keeps entries of the form res/folder/file and collects every macro
     * from values folders, so the second can inline macros into any XML whatever the archive
     * order.
     */
    static void extractRes(ZipFile aar, Path into) throws IOException {
        List<ZipEntry> entries = new ArrayList<>();
        Map<String, String> macros = new HashMap<>();
        for (ZipEntry e : Collections.list(aar.entries())) {
            String[] parts = e.getName().split("/");
            if (e.isDirectory() || parts.length != 3 || !parts[0].equals("res")) continue;
            Matcher v = Pattern.compile("-v(\\d+)$").matcher(parts[1]);
            // Folders with an API qualifier above MAX_RES_VERSION are dropped, e.g. values-v31
            // goes and drawable-v21 stays.
            if (v.find() && Integer.parseInt(v.group(1)) > MAX_RES_VERSION) continue;
            entries.add(e);
            if (parts[1].startsWith("values")) {
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(read(aar, e.getName()));
                while (m.find()) macros.put(m.group(1), m.group(2));
            }
        }
        for (ZipEntry e : entries) {
            // substring(4) strips "res/", so res/layout/a.xml lands at into/layout/a.xml; non-XML
            // entries are copied byte for byte.
            Path out = into.resolve(e.getName().substring(4));
            Files.createDirectories(out.getParent());
            if (!e.getName().endsWith(".xml")) {
                try (InputStream in = aar.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                continue;
            }
            String text = read(aar, e.getName());
            // Each "@macro/name" reference becomes the macro's body text.
            for (Map.Entry<String, String> m : macros.entrySet()) text = text.replace("@macro/" + m.getKey(), m.getValue());
            if (e.getName().startsWith("res/values")) text = fixValues(text);
            Files.writeString(out, text);
        }
    }

    /** The rewrites that aapt v1 needs of library values (see BUILD-NOTES.md). */
    static String fixValues(String text) {
        // Macro definitions are dropped once their uses are inlined, and both forms of an id
        // element become item elements.
        text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // A dimen whose value ends in % becomes a fraction-format dimen item with the same text.
        text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        text = text.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
        // Inside each declare-styleable block, format is removed from android: attrs whether it
        // comes before or after the name; quoteReplacement stops $ and \ in the block from being
        // read as group references.
        Matcher styleable = Pattern.compile("<declare-styleable[\\s\\S]*?</declare-styleable>").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (styleable.find())
            styleable.appendReplacement(sb, Matcher.quoteReplacement(
                    styleable.group().replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")));
        styleable.appendTail(sb);
        return sb.toString();
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            // Reverse path order deletes each child before its folder; a missing folder is a
            // no-op.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
