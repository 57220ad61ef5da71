/*
 * Turns the committed R.java into aapt public.xml pins so the compiled resource apk keeps the same
 * ids, in a fixed order inside main. AAR unpacking comes first because it fills the library res
 * dirs and package names. Next, a first aapt package run is dumped to learn which R.java names
 * still have resources. The pin file follows, then a second package run that writes app-res.apk
 * and the R sources, then the id comparison, then the Robolectric properties. The static fields
 * are set once from the arguments and read by the helpers, so main must set them before unpackAars
 * runs; every external command goes through run, which fails the build on a non-zero exit.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources): unpacks the AAR dependencies, compiles src/main/res and the manifest
 * with aapt into target/app-res.apk with every resource pinned to the id the committed R.java gives it, generates
 * the R classes of the library packages, checks that aapt's R matches the committed R, and writes Robolectric's
 * test_config.properties. Arguments: basedir=, target=, aapt=, framework=, package=.
 */
public class AndroidRes {
    static Path base, target;
    static String aapt, framework, pkg;

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        // Each argument is split at its first '=', so a value may itself contain '='; a repeated
        // key keeps its last value.
        for (String s : args) a.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        base = Paths.get(a.get("basedir")).toAbsolutePath();
        target = Paths.get(a.get("target")).toAbsolutePath();
        aapt = a.get("aapt");
        framework = a.get("framework");
        pkg = a.get("package");

        List<Path> resDirs = new ArrayList<>();
        Set<String> libPackages = new TreeSet<>();
        // Only the main scope collects res dirs and library packages; test AARs only add classes
        // to test-classes.
        unpackAars("main", target.resolve("classes"), resDirs, libPackages);
        unpackAars("test", target.resolve("test-classes"), null, null);

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path aaptDir = target.resolve("aapt");
        Files.createDirectories(aaptDir);

        // pass 1: which resources exist
        Path pass1 = aaptDir.resolve("pass1.apk");
        // Pass 1 has no pins, so the ids it assigns do not matter; its apk is used only for the
        // resource dump below.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay", "-M", manifest.toString(),
                "-I", framework, "-F", pass1.toString(), "-S", res.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        run(cmd);
        Map<String, String> existing = new HashMap<>(); // "type/R_field_name" -> "real name"
        // A dump line such as "spec resource 0x7f0e0001 p:style/Theme.App:" yields type and name;
        // the key swaps '.' for '_' as R.java fields do, so style/Theme_App maps back to
        // style/Theme.App, the real name public.xml needs.
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ [^:]+:([^/]+)/([^:]+):").matcher(run(List.of(aapt, "dump", "resources", pass1.toString())));
        while (m.find()) existing.put(m.group(1) + "/" + m.group(2).replace('.', '_'), m.group(1) + "/" + m.group(2));

        // pins from the committed R.java
        Path rJava = base.resolve("src/main/java").resolve(pkg.replace('.', '/')).resolve("R.java");
        RFile committed = RFile.parse(new String(Files.readAllBytes(rJava), StandardCharsets.UTF_8));
        StringBuilder pins = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> unpinned = new ArrayList<>();
        int pinned = 0;
        // Each committed id whose type/name still has a resource becomes a pin; the others are
        // only counted in unpinned and reported, not treated as an error.
        for (Map.Entry<String, Integer> e : committed.ids.entrySet()) {
            String real = existing.get(e.getKey());
            if (real == null) { unpinned.add(e.getKey()); continue; }
            // Only app ids can be pinned: 0x7f0b0012 >>> 24 is 0x7f and passes, while a 0x01
            // framework id stops the build.
            if ((e.getValue() >>> 24) != 0x7f) throw new IllegalStateException("id outside 0x7f: " + e.getKey());
            String type = real.substring(0, real.indexOf('/')), name = real.substring(real.indexOf('/') + 1);
            // id-type resources get an item declaration ahead of their public entry; other types
            // get only the public line.
            if (type.equals("id")) pins.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            pins.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, e.getValue()));
            pinned++;
        }
        pins.append("</resources>\n");
        // The pins live in their own values folder under target/aapt/pins, handed to pass 2 as an
        // extra -S dir, so src/main/res is never written to.
        Path pinDir = aaptDir.resolve("pins/values");
        Files.createDirectories(pinDir);
        Files.write(pinDir.resolve("public.xml"), pins.toString().getBytes(StandardCharsets.UTF_8));

        // pass 2: the apk Robolectric reads, and the R classes
        Path gen = target.resolve("generated-sources/aapt");
        // gen is emptied first so R classes of library packages from an earlier build do not
        // linger.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("app-res.apk");
        // -m with -J writes R sources into gen; --custom-package puts the app's R in pkg, and
        // --extra-packages below adds one R per library package, joined with ':'.
        cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.toString(),
                "-I", framework, "-F", apk.toString(), "-J", gen.toString(), "--custom-package", pkg, "-S", res.toString(),
                "-S", aaptDir.resolve("pins").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        if (!libPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", libPackages)); }
        run(cmd);

        // the app's own aapt R is only compared with the committed one
        Path appR = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Path fromAapt = aaptDir.resolve("R.java.from-aapt");
        // Moving the app's R out of gen leaves only the library R classes there; the committed
        // R.java stays the app's R.
        Files.move(appR, fromAapt, StandardCopyOption.REPLACE_EXISTING);
        RFile compiled = RFile.parse(new String(Files.readAllBytes(fromAapt), StandardCharsets.UTF_8));
        List<String> diffs = new ArrayList<>(), extra = new ArrayList<>();
        // Keys are compared by type/name: a key only in aapt's R had no pin and is listed as
        // extra, while a key in both with another value is a difference.
        for (Map.Entry<String, Integer> e : compiled.ids.entrySet()) {
            Integer want = committed.ids.get(e.getKey());
            if (want == null) extra.add(e.getKey());
            else if (!want.equals(e.getValue())) diffs.add(String.format("R.%s: R.java 0x%08x, compiled 0x%08x", e.getKey().replace('/', '.'), want, e.getValue()));
        }
        // Styleable arrays are compared by resolved ids rather than text, since either file may
        // write an entry as a literal or as a field reference.
        for (Map.Entry<String, List<String>> e : compiled.arrays.entrySet()) {
            List<String> want = committed.arrays.get(e.getKey());
            if (want == null) { extra.add("styleable/" + e.getKey()); continue; }
            List<Integer> w = committed.resolve(want), c = compiled.resolve(e.getValue());
            if (!sameIds(w, c)) diffs.add("R.styleable." + e.getKey() + ": R.java " + hex(w) + ", compiled " + hex(c));
        }
        // Index fields missing from R.java are skipped here and are not counted as extra.
        for (Map.Entry<String, Integer> e : compiled.indices.entrySet()) {
            Integer want = committed.indices.get(e.getKey());
            if (want != null && !want.equals(e.getValue())) diffs.add("R.styleable." + e.getKey() + ": R.java " + want + ", compiled " + e.getValue());
        }
        // Only differing values fail the build; extra and unpinned entries are just printed below.
        if (!diffs.isEmpty()) throw new IllegalStateException("aapt's ids differ from R.java:\n  " + String.join("\n  ", diffs));

        // The directory matches com/android/tools/test_config.properties, the resource Robolectric
        // looks up; it names the apk, the source manifest and pkg.
        Path cfgDir = target.resolve("generated-test-resources/robolectric/com/android/tools");
        Files.createDirectories(cfgDir);
        Files.write(cfgDir.resolve("test_config.properties"), ("android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + manifest + "\n" + "android_custom_package=" + pkg + "\n").getBytes(StandardCharsets.UTF_8));

        System.out.println("[AndroidRes] " + pkg + ": pinned " + pinned + " ids from R.java; " + unpinned.size() + " R.java entries have no resource (not pinned)");
        System.out.println("[AndroidRes] " + extra.size() + " resources not in R.java (ids given by aapt): " + extra);
        System.out.println("[AndroidRes] library R packages: " + libPackages + "; apk: " + apk);
    }

    /** Unzips each copied AAR, extracts its classes into classesDir and collects library res dirs and packages. */
    static void unpackAars(String scope, Path classesDir, List<Path> resDirs, Set<String> libPackages) throws IOException {
        // Without target/aar/<scope> nothing happens for that scope, not even the class list file.
        Path dir = target.resolve("aar").resolve(scope);
        if (!Files.isDirectory(dir)) return;
        // Each .aar found is unpacked into a folder of the same name, the archive deleted, and its
        // name recorded in fresh.
        Set<String> fresh = new HashSet<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.aar")) {
            for (Path aar : ds) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                fresh.add(name);
                Path out = dir.resolve(name);
                deleteTree(out);
                unzip(aar, out, null);
                Files.delete(aar);
            }
        }
        List<Path> folders = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path p : ds) if (Files.isDirectory(p)) folders.add(p);
        }
        // Sorting fixes the folder order, so res dirs reach aapt in the same order each run and
        // later jars overwrite same-path classes predictably.
        Collections.sort(folders);
        Path list = target.resolve("aapt/aar-classes-" + scope + ".lst");
        // Class files listed by the previous run, one path per line, are deleted first so classes
        // of a dropped AAR do not stay in classesDir.
        if (Files.exists(list)) for (String f : Files.readAllLines(list)) Files.deleteIfExists(Paths.get(f));
        List<String> written = new ArrayList<>();
        for (Path f : folders) {
            // A folder whose AAR was not among this run's .aar files is removed and contributes
            // nothing.
            if (!fresh.contains(f.getFileName().toString())) { deleteTree(f); continue; }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(f.resolve("classes.jar"))) jars.add(f.resolve("classes.jar"));
            if (Files.isDirectory(f.resolve("libs"))) try (DirectoryStream<Path> ds = Files.newDirectoryStream(f.resolve("libs"), "*.jar")) {
                for (Path j : ds) jars.add(j);
            }
            // A non-null written list makes unzip keep only .class entries outside META-INF and
            // record each path it writes.
            for (Path j : jars) unzip(j, classesDir, written);
            // A null resDirs marks the test scope, which stops after extracting classes.
            if (resDirs == null) continue;
            Path res = f.resolve("res");
            // A res folder counts only if some regular file lies below it, so empty res trees are
            // not handed to aapt.
            boolean hasRes = Files.isDirectory(res) && hasFiles(res);
            if (hasRes) resDirs.add(res);
            Path rTxt = f.resolve("R.txt");
            boolean hasR = Files.exists(rTxt) && Files.size(rTxt) > 0;
            // A library's package is taken from the first package="..." in its manifest, and only
            // when it has resources or a non-empty R.txt; these become --extra-packages.
            if ((hasRes || hasR) && Files.exists(f.resolve("AndroidManifest.xml"))) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(f.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8));
                if (m.find()) libPackages.add(m.group(1));
            }
        }
        // The list is rewritten even when empty, so the next run deletes exactly what this run
        // wrote.
        Files.createDirectories(list.getParent());
        Files.write(list, written);
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (java.util.stream.Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * With written null every file entry is extracted; with a list only class files are, and their
     * paths are recorded.
     */
    static void unzip(Path zip, Path out, List<String> written) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (written != null && (e.getName().startsWith("META-INF/") || !e.getName().endsWith(".class")))) continue;
                Path p = out.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves out, such as ../x.class, is skipped.
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                // REPLACE_EXISTING lets a later jar overwrite an earlier class of the same path.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                if (written != null) written.add(p.toString());
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (java.util.stream.Stream<Path> s = Files.walk(p)) {
            List<Path> all = new ArrayList<>();
            s.forEach(all::add);
            // Files.walk lists a directory before its contents; reversing deletes children first,
            // so each directory is empty when its turn comes.
            Collections.reverse(all);
            for (Path x : all) Files.delete(x);
        }
    }

    static String run(List<String> cmd) throws IOException, InterruptedException {
        // stderr is merged into stdout and read fully before waitFor, so output cannot fill the
        // pipe and stall the process; the text is both the return value, parsed for the dump, and
        // the failure message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd) + "\n" + out);
        return out;
    }

    /** A null in want (an android.R attr in R.java) matches any framework id. */
    static boolean sameIds(List<Integer> want, List<Integer> got) {
        if (want.size() != got.size()) return false;
        for (int i = 0; i < want.size(); i++) {
            Integer w = want.get(i), g = got.get(i);
            // A null expected entry accepts any non-null id whose top byte is not 0x7f, such as
            // 0x01010098 but not 0x7f040001; a non-null entry must match exactly.
            if (w == null ? g == null || (g >>> 24) == 0x7f : !w.equals(g)) return false;
        }
        return true;
    }

    static String hex(List<Integer> ids) {
        StringBuilder b = new StringBuilder("{");
        // The separator is added once the builder holds more than "{"; an unresolved null entry
        // prints as "?".
        for (Integer i : ids) b.append(b.length() > 1 ? ", " : "").append(i == null ? "?" : String.format("0x%08x", i));
        return b.append("}").toString();
    }

    /** The fields of an R.java: "type/name" → id, styleable arrays (as written) and styleable indices. */
    static class RFile {
        /**
         * Keys are type/field, such as drawable/icon; TreeMaps keep every map in name order for
         * comparison and output.
         */
        Map<String, Integer> ids = new TreeMap<>();
        Map<String, List<String>> arrays = new TreeMap<>();
        Map<String, Integer> indices = new TreeMap<>();

        static RFile parse(String src) {
            // Comments are removed first so fields inside them are not picked up.
            src = src.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
            RFile r = new RFile();
            // The body pattern allows one level of nested braces, enough for an inner class whose
            // array initializers use braces; type is that class's name.
            Matcher cls = Pattern.compile("class\\s+(\\w+)\\s*\\{([^{}]*(?:\\{[^{}]*\\}[^{}]*)*)\\}").matcher(src);
            while (cls.find()) {
                String type = cls.group(1), body = cls.group(2);
                // Arrays are kept as trimmed item texts and resolved only when compared; their key
                // is the bare field name.
                Matcher arr = Pattern.compile("int\\s*\\[\\]\\s*(\\w+)\\s*=\\s*\\{([^}]*)\\}").matcher(body);
                while (arr.find()) {
                    List<String> items = new ArrayList<>();
                    for (String s : arr.group(2).split(",")) if (!s.trim().isEmpty()) items.add(s.trim());
                    r.arrays.put(arr.group(1), items);
                }
                // int\s+ needs whitespace then a name, so int[] arrays do not match here.
                Matcher f = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;").matcher(body);
                while (f.find()) {
                    // Decoding as long and narrowing keeps the 32-bit pattern of literals above
                    // 0x7fffffff, for example 0x80000000 becomes -2147483648, where Integer.decode
                    // would throw.
                    int v = (int) Long.decode(f.group(2)).longValue();
                    // Styleable int fields are indices into the arrays, not resource ids, so they
                    // go to indices under their bare name.
                    if (type.equals("styleable")) r.indices.put(f.group(1), v);
                    else r.ids.put(type + "/" + f.group(1), v);
                }
            }
            return r;
        }

        List<Integer> resolve(List<String> items) {
            List<Integer> out = new ArrayList<>();
            for (String s : items) {
                Matcher m = Pattern.compile("(?:R\\.)?(\\w+)\\.(\\w+)").matcher(s);
                // Each item yields one entry in order: a literal is decoded, an android.R
                // reference becomes null, R.type.name or type.name is looked up in this file's ids
                // (null if absent), anything else null; items are never empty, so charAt(0) is
                // safe.
                if (s.startsWith("0x") || Character.isDigit(s.charAt(0))) out.add((int) Long.decode(s).longValue());
                else if (s.startsWith("android.R")) out.add(null);
                else if (m.matches()) out.add(ids.get(m.group(1) + "/" + m.group(2)));
                else out.add(null);
            }
            return out;
        }
    }
}
