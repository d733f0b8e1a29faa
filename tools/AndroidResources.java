// Build helper run by exec-maven-plugin (JDK source launcher): unpacks the AARs that Maven copied to
// target/aar/{main,test}, prepares their res/ and the app's res/ for Debian's aapt, runs aapt once
// (R for the app and every library package) and compiles the R classes into target/classes.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {
    /**
     * The platform's resource package: aapt links against it through -I, and its resource list
     * decides which android: references fix() keeps.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Project root and build output directory, both set from the command line in main.
     */
    static Path base, target;
    static Set<String> framework = new HashSet<>();   // "type/name" of the framework's resources

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        // Each argument is split at its first '=', so every argument needs one, and a value may
        // itself contain '='.
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        base = Paths.get(a.get("base"));
        target = Paths.get(a.get("target"));
        Path aars = target.resolve("aar");
        List<Path> main = list(aars.resolve("main")), test = list(aars.resolve("test"));
        // The stamp covers the AAR names and sizes plus the app's own inputs; when it matches the
        // last run and the packaged output exists, nothing is rebuilt.
        String stamp = stamp(main, test);
        Path stampFile = aars.resolve("stamp");
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("resources.ap_"))) {
            System.out.println("android resources: up to date");
            return;
        }
        // Loaded before any XML is copied, because fix() checks references against this set.
        loadFramework(aars.resolve("framework-res.txt"));
        Path resRoot = aars.resolve("res");
        // Cleared on each run, so resources from an AAR that is no longer present do not linger.
        deleteTree(resRoot);
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        // The app's resources go under _app, beside one directory per AAR named after its file.
        Path appRes = resRoot.resolve("_app");
        copyRes(base.resolve("src/main/res"), appRes);
        resDirs.add(appRes);
        for (Path aar : concat(main, test)) {
            // Classes from main AARs go to the main output, and those from test AARs go to the
            // test output.
            Path out = main.contains(aar) ? target.resolve("classes") : target.resolve("test-classes");
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Both the AAR's own classes.jar and any jars it bundles under libs/ are
                    // unpacked.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), out, name);
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        Path dest = resRoot.resolve(name).resolve(n);
                        Files.createDirectories(dest.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only XML is rewritten; images and other binary resources are copied byte
                        // for byte.
                        if (n.endsWith(".xml")) data = fix(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(dest, data);
                    }
                }
                ZipEntry rtxt = zip.getEntry("R.txt");
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                // A package joins --extra-packages only when the AAR has a non-empty R.txt and a
                // manifest to name it; a package seen twice is added once.
                if (rtxt != null && rtxt.getSize() != 0 && manifest != null) {
                    String m = new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                    if (pm.find() && !packages.contains(pm.group(1))) packages.add(pm.group(1));
                }
            }
            // Only AARs that carried res/ entries become an aapt resource directory.
            if (Files.isDirectory(resRoot.resolve(name).resolve("res"))) resDirs.add(resRoot.resolve(name).resolve("res"));
        }
        Path gen = target.resolve("generated-sources/r");
        // Emptied first, so R sources of packages dropped since the last run are not compiled.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes each R.java under its package path, --auto-add-overlay accepts resources that
        // appear only in a later -S directory, and --extra-packages emits an R class with the same
        // ids for each library package.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        // One -S per resource directory: the app's first, then the AARs in sorted main-then-test
        // order.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        run(cmd);
        // The generated R classes are compiled for Java 8 straight into the main classes
        // directory, where main and test code both find them.
        List<String> javac = new ArrayList<>(List.of("javac", "--release", "8", "-nowarn", "-d", target.resolve("classes").toString()));
        try (Stream<Path> s = Files.walk(gen)) { s.filter(p -> p.toString().endsWith(".java")).forEach(p -> javac.add(p.toString())); }
        run(javac);
        // Written only after aapt and javac have succeeded, so a failed build is redone on the
        // next run.
        Files.writeString(stampFile, stamp);
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        // A missing directory gives an empty list, and sorting keeps the stamp and the -S order
        // the same from run to run.
        try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }

    static List<Path> concat(List<Path> x, List<Path> y) { List<Path> l = new ArrayList<>(x); l.addAll(y); return l; }

    static String stamp(List<Path> main, List<Path> test) throws Exception {
        StringBuilder sb = new StringBuilder();
        // One line per AAR in the form name:size, then a CRC32 over the path and bytes of the
        // manifest, this tool's source and every file under src/main/res, walked in sorted order
        // so the value repeats.
        for (Path p : concat(main, test)) sb.append(p.getFileName()).append(':').append(Files.size(p)).append('\n');
        CRC32 crc = new CRC32();
        List<Path> own = new ArrayList<>(List.of(base.resolve("src/main/AndroidManifest.xml"), base.resolve("tools/AndroidResources.java")));
        if (Files.isDirectory(base.resolve("src/main/res")))
            try (Stream<Path> s = Files.walk(base.resolve("src/main/res"))) { s.filter(Files::isRegularFile).sorted().forEach(own::add); }
        for (Path p : own) { crc.update(p.toString().getBytes()); crc.update(Files.readAllBytes(p)); }
        return sb.append(crc.getValue()).toString();
    }

    /** Unpacks one jar; kotlin_module files get the AAR's name in front so equal names cannot hide each other. */
    static void unjar(InputStream in, Path out, String aar) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (e.isDirectory()) continue;
            String n = e.getName();
            // For example, META-INF/foo.kotlin_module from lib.aar becomes
            // META-INF/lib__foo.kotlin_module.
            if (n.startsWith("META-INF/") && n.endsWith(".kotlin_module"))
                n = "META-INF/" + aar + "__" + n.substring(n.lastIndexOf('/') + 1);
            Path dest = out.resolve(n);
            Files.createDirectories(dest.getParent());
            // Any other entry keeps its path and overwrites a file already written there.
            Files.write(dest, z.readAllBytes());
        }
    }

    /**
     * Mirrors the app's res/ tree into the build area and passes XML through fix(); a missing
     * source directory copies nothing.
     */
    static void copyRes(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path dest = to.resolve(from.relativize(p).toString());
                Files.createDirectories(dest.getParent());
                if (p.toString().endsWith(".xml")) Files.writeString(dest, fix(Files.readString(p)));
                else Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Rewrites <id name="x"/> as <item name="x" type="id"/>.
     */
    static final Pattern SHORT_ID = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * An android: attribute declared in a styleable, either self-closing or with a body; DOTALL
     * lets the body span lines.
     */
    static final Pattern ATTR_DECL = Pattern.compile("\\s*<attr name=\"android:(\\w+)\"\\s*(/>|>.*?</attr>)", Pattern.DOTALL);
    /**
     * A style item that sets an android: attribute, together with its value.
     */
    static final Pattern STYLE_ITEM = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*>.*?</item>", Pattern.DOTALL);
    static final Pattern REF_ELEMENT = Pattern.compile("\\s*<(\\w+)([^>]*)>\\s*[@?]android:(?:\\*)?(\\w+)/(\\w+)\\s*</\\1>");
    /**
     * One android:name="value" attribute, with its leading whitespace.
     */
    static final Pattern ATTRIBUTE = Pattern.compile("\\s+android:(\\w+)=\"([^\"]*)\"");
    /**
     * A reference to a framework resource, capturing its type and its name.
     */
    static final Pattern REF = Pattern.compile("[@?]android:(?:\\*)?(\\w+)/(\\w+)");

    /** The fixes that let aapt 1 read resources written for aapt 2 and API 30+. */
    static String fix(String xml) {
        xml = SHORT_ID.matcher(xml).replaceAll("<item name=\"$1\" type=\"id\"/>");
        // Each drop removes a whole match, leading whitespace included, whose framework attr or
        // resource is missing from the set, and keeps every other match as it was.
        xml = drop(ATTR_DECL, xml, m -> !framework.contains("attr/" + m.group(1)));
        xml = drop(STYLE_ITEM, xml, m -> !framework.contains("attr/" + m.group(1)));
        xml = drop(REF_ELEMENT, xml, m -> !framework.contains(m.group(3) + "/" + m.group(4)));
        // An attribute is dropped when the framework lacks the attr, or when its entire value is a
        // framework reference the framework lacks; a plain value such as 12dp is kept.
        xml = drop(ATTRIBUTE, xml, m -> {
            if (!framework.contains("attr/" + m.group(1))) return true;
            Matcher r = REF.matcher(m.group(2));
            return r.matches() && !framework.contains(r.group(1) + "/" + r.group(2));
        });
        return xml;
    }

    /**
     * The test that drop() applies to each match; true removes the match.
     */
    interface Test { boolean drop(Matcher m); }

    static String drop(Pattern p, String s, Test t) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, t.drop(m) ? "" : Matcher.quoteReplacement(m.group()));
        m.appendTail(sb);
        return sb.toString();
    }

    static void loadFramework(Path cache) throws Exception {
        if (!Files.exists(cache)) {
            // The list of framework resources is dumped from the apk once and cached as type/name
            // lines, which later runs only read.
            Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
            StringBuilder sb = new StringBuilder();
            // The output is read to the end before waitFor, so a full pipe cannot stall aapt;
            // stderr is merged into the same stream.
            Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\w+):").matcher(new String(p.getInputStream().readAllBytes()));
            while (m.find()) sb.append(m.group(1)).append('/').append(m.group(2)).append('\n');
            // The cache is written only after a zero exit, so a failed dump is tried again on the
            // next run.
            if (p.waitFor() != 0) throw new IOException("aapt dump failed");
            Files.createDirectories(cache.getParent());
            Files.writeString(cache, sb);
        }
        framework.addAll(Files.readAllLines(cache));
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Output goes straight to the console, and a non-zero exit stops the build with the tool's
        // name and its first argument.
        if (p.waitFor() != 0) throw new IOException("failed: " + cmd.get(0) + " " + cmd.get(1));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Deepest paths come first, so each directory is already empty when it is deleted.
        try (Stream<Path> s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
    }
}
