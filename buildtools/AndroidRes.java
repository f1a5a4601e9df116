/*
 * Turns Maven's AAR lists into what javac and the APK need, or writes the id pins that keep aapt
 * in step with R.java. build() unpacks each AAR through unpack(), which runs rewriteRes() and
 * splitInlineXml() on a fresh copy before moving it into place. It then runs aapt over the app res
 * and every library res, and reads aapt's generated R with readR(). checkIds() and pin() both use
 * readR(APP_R) and appResources(), so the set of app resources checked at build time is the set
 * pin() writes into public.xml. Errors end the JVM through fail() with status 1; wrong usage exits
 * with 2.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Android build step of the Maven build (see README.md). Run from the project root.
 *
 * java buildtools/AndroidRes.java build   (exec-maven-plugin, generate-sources)
 *   Unpacks the AARs listed in target/aars-main.txt and target/aars-test.txt (written by
 *   dependency:build-classpath, in pom order) under target/aars, copies their classes.jar and
 *   libs/*.jar into target/classes (test-only AARs into target/test-classes), rewrites the
 *   aapt2-only syntax of their res for Debian's aapt v1, runs aapt (target/resources.ap_), fails
 *   when an id aapt gave an app resource differs from R.java's, and writes each library's R class
 *   (the names of its R.txt, aapt's numbers) to target/generated-sources/r. The app's R is the
 *   hand-written src/main/java/com/evrerex/kinglocker/R.java.
 *
 * java buildtools/AndroidRes.java pin
 *   Rewrites src/main/res/values/public.xml and ids.xml: every resource the app's res defines,
 *   and every id its layouts and menus use, gets the number R.java gives it.
 */
public class AndroidRes {
    /**
     * Names the app's R package; build() also turns it into folders to find aapt's generated R
     * under target/aapt-r.
     */
    static final String APP_PACKAGE = "com.evrerex.kinglocker";
    /**
     * Parsed by readR() in checkIds() and pin(); its numbers are the reference that aapt's ids
     * must equal.
     */
    static final Path APP_R = Path.of("src/main/java/com/evrerex/kinglocker/R.java");
    static final Path APP_RES = Path.of("src/main/res");
    static final Path TARGET = Path.of("target");
    static final Path GEN = TARGET.resolve("generated-sources/r");
    /**
     * Given to aapt with -I, so references to framework resources and attrs resolve against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Namespace used when splitInlineXml sets android: attributes on the element that held an
     * inline block.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Marks inline aapt:attr elements; a non-values file whose text contains this URI is parsed
     * and split.
     */
    static final String AAPT_NS = "http://schemas.android.com/aapt";

    /**
     * Exactly one argument, build or pin, selects the mode.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 1 && args[0].equals("pin")) {
            pin();
        } else if (args.length == 1 && args[0].equals("build")) {
            build();
        } else {
            System.err.println("usage: java buildtools/AndroidRes.java build|pin");
            System.exit(2);
        }
    }

    // ---------------------------------------------------------------- build

    static void build() throws Exception {
        List<String> main = readPaths(TARGET.resolve("aars-main.txt"));
        List<String> test = readPaths(TARGET.resolve("aars-test.txt"));
        // An AAR on both lists counts as main only, so its classes are copied once, into
        // target/classes.
        test.removeAll(main);

        List<String> resDirs = new ArrayList<>();
        Map<String, List<Path>> symbols = new LinkedHashMap<>();   // library package -> its R.txt files
        // The app's res is the first -S folder, followed by each main AAR's res in pom order.
        resDirs.add(APP_RES.toString());
        for (String aar : main) {
            Path dir = unpack(aar, TARGET.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res").toString());
            }
            // Every main AAR gets an entry keyed by its manifest package, even without R.txt. AARs
            // that share a package merge their R.txt files into one R class, and a package with no
            // R.txt still gets an empty R.
            List<Path> rtxt = symbols.computeIfAbsent(manifestPackage(dir.resolve("AndroidManifest.xml")), k -> new ArrayList<>());
            if (Files.exists(dir.resolve("R.txt"))) {
                rtxt.add(dir.resolve("R.txt"));
            }
        }
        // Test-only AARs give classes only: their res and R.txt never reach aapt and get no R
        // class.
        for (String aar : test) {
            unpack(aar, TARGET.resolve("test-classes"));
        }

        Path aaptR = TARGET.resolve("aapt-r");
        // Cleared first so readR() sees only what this aapt run generated.
        deleteTree(aaptR);
        Files.createDirectories(aaptR);
        // -f overwrites resources.ap_, -m creates the package folders under -J, and
        // --auto-add-overlay lets later -S folders add resources the app res does not define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml"));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(List.of("-I", FRAMEWORK, "-F", TARGET.resolve("resources.ap_").toString(), "-J", aaptR.toString()));
        // inheritIO puts aapt's messages in the Maven log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            fail("aapt failed");
        }

        // aapt's R for the app package holds every resource. It is only checked against the
        // hand-written R.java (the app's R); each library gets an R with its own R.txt names.
        Map<String, Map<String, String>> all = readR(aaptR.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java"));
        checkIds(all);
        // Removed before writing, so an R for a package no longer among the AARs does not linger.
        deleteTree(GEN);
        for (var e : symbols.entrySet()) {
            writeLibraryR(e.getKey(), e.getValue(), all);
        }
    }

    /** Writes package's R class with the names its R.txt files list and aapt's values. */
    static void writeLibraryR(String pkg, List<Path> rtxt, Map<String, Map<String, String>> all) throws IOException {
        // The TreeMap sorts the nested classes by type; each LinkedHashSet keeps a name once, in
        // first-seen order across the R.txt files.
        Map<String, Set<String>> names = new TreeMap<>();
        for (Path f : rtxt) {
            for (String line : Files.readAllLines(f)) {
                // An R.txt line reads like "int string app_name 0x7f0b0001" or "int[] styleable
                // View { ... }": w[1] is the type and w[2] the name. The limit of 4 keeps the
                // value, spaces included, in w[3], which is never read.
                String[] w = line.split(" ", 4);
                if (w.length >= 3) {
                    names.computeIfAbsent(w[1], k -> new LinkedHashSet<>()).add(w[2]);
                }
            }
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (var type : names.entrySet()) {
            java.append("    public static final class ").append(type.getKey()).append(" {\n");
            // Numbers come from aapt's run, the table packed into resources.ap_; R.txt values are
            // not used.
            Map<String, String> values = all.getOrDefault(type.getKey(), Map.of());
            for (String name : type.getValue()) {
                String v = values.get(name);
                // A name that aapt's R lacks is left out of the class.
                if (v != null) {
                    // A value starting with '{' is a styleable array copied verbatim by readR(),
                    // so the field is declared int[].
                    java.append("        public static final int").append(v.startsWith("{") ? "[] " : " ")
                            .append(name).append(" = ").append(v).append(";\n");
                }
            }
            java.append("    }\n");
        }
        java.append("}\n");
        Path out = GEN.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, java.toString());
    }

    /**
     * Splits one classpath line on the platform path separator (':' on Linux). Blank pieces are
     * dropped, so an empty file gives an empty list.
     */
    static List<String> readPaths(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        for (String s : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
            if (!s.isBlank()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    /** Unpacks one AAR under target/aars (once) and copies its jars' classes into classesDir. */
    static Path unpack(String aar, Path classesDir) throws Exception {
        // The AAR's file name without .aar, e.g. foo.aar gives foo; it names both the unpacked
        // folder and the stamp files.
        String name = Path.of(aar).getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = TARGET.resolve("aars").resolve(name);
        // The unpacked folder is keyed only by file name: once present, it is reused as is.
        if (!Files.isDirectory(dir)) {
            // Unpacking and rewriting happen in a .tmp folder that is moved into place only at the
            // end, so an interrupted run leaves no half-rewritten folder under the final name; a
            // leftover .tmp is deleted first.
            Path tmp = TARGET.resolve("aars").resolve(name + ".tmp");
            deleteTree(tmp);
            unzip(Files.newInputStream(Path.of(aar)), tmp);
            if (Files.isDirectory(tmp.resolve("res"))) {
                rewriteRes(tmp.resolve("res"));
            }
            Files.move(tmp, dir);
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            // One stamp per AAR and jar records that the jar's classes were copied. While the
            // stamp exists, the jar is not unzipped again.
            Path stamp = classesDir.resolve("META-INF/aar-stamps").resolve(name + "-" + jar.getFileName());
            if (!Files.exists(stamp)) {
                // Entries go straight into classesDir, replacing same-named files from earlier
                // jars.
                unzip(Files.newInputStream(jar), classesDir);
                Files.createDirectories(stamp.getParent());
                Files.writeString(stamp, aar);
            }
        }
        return dir;
    }

    /**
     * Extracts each entry under to and closes the stream at the end. An entry whose normalized
     * path leaves to, such as ../x, is skipped.
     */
    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to.normalize())) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are made here because a zip need not list a directory entry
                    // before its files.
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Takes the first package="..." in the manifest text with a regex. fail() exits when there is
     * none, so the return is reached only after a match.
     */
    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) {
            fail("no package in " + manifest);
        }
        return m.group(1);
    }

    // ------------------------------------------- aapt2-only syntax -> aapt v1

    static final Pattern QUALIFIER_V = Pattern.compile("-v(\\d+)$");
    /**
     * Matches a whole <macro> element together with the whitespace before it, so removing it
     * leaves no empty line; the body may not contain '<'.
     */
    static final Pattern MACRO_DEF = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
    /**
     * Macro names are word characters and dots.
     */
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");

    /**
     * Works in place on a freshly unzipped res folder, in three passes: drop the API 30+ folders,
     * collect and strip the macros, then rewrite each XML file.
     */
    static void rewriteRes(Path res) throws Exception {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.sorted().toList();
        }
        // Debian's framework is API 29: folders for API 30 and above go.
        for (Path d : dirs) {
            Matcher m = QUALIFIER_V.matcher(d.getFileName().toString());
            // For example, values-v31 and drawable-night-v30 are deleted, while values-v29 and
            // values stay.
            if (m.find() && Integer.parseInt(m.group(1)) >= 30) {
                deleteTree(d);
            }
        }
        List<Path> files;
        // Listed after the deletions, so files in removed folders are never visited.
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).sorted().toList();
        }
        // <macro> definitions (values) are removed and @macro/x replaced by their text.
        Map<String, String> macros = new LinkedHashMap<>();
        // All definitions are gathered before any reference is replaced, so a reference can sit in
        // a file that sorts before its definition.
        for (Path f : files) {
            String text = Files.readString(f);
            if (text.contains("<macro ")) {
                Matcher m = MACRO_DEF.matcher(text);
                while (m.find()) {
                    macros.put(m.group(1), m.group(2).trim());
                }
                Files.writeString(f, MACRO_DEF.matcher(text).replaceAll(""));
            }
        }
        for (Path f : files) {
            String text = Files.readString(f);
            String old = text;
            // values folders get element rewrites; every other folder gets the @id rewrite.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            // Repeated until no @macro/ is left, so a macro whose own text uses @macro/ is
            // expanded as well.
            while (text.contains("@macro/")) {
                text = MACRO_REF.matcher(text).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
            }
            if (values) {
                // In order: <id name=x/> becomes an id item; the android:lStar attr becomes a
                // local float attr named android_lStar; format is dropped from attrs that
                // redeclare android: attrs; percent dimens become fraction items. For example,
                // <dimen name="w">50%</dimen> becomes <item type="dimen" format="fraction"
                // name="w">50%</item>.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            } else {
                // "@id/x becomes "@+id/x, so an id referenced in this file is created here when
                // nothing else defines it.
                text = text.replaceAll("\"@id/", "\"@+id/");
            }
            // A file is written only when its text changed.
            if (!text.equals(old)) {
                Files.writeString(f, text);
            }
            // Only non-values files are split, and only when the namespace URI occurs in their
            // text.
            if (!values && text.contains(AAPT_NS)) {
                splitInlineXml(f);
            }
        }
    }

    /** Moves each inline <aapt:attr name="android:x"> child to its own file, referenced by name. */
    static void splitInlineXml(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(f.toFile());
        // The node list is live and in document order, so it is copied before the tree is changed.
        NodeList found = doc.getElementsByTagNameNS(AAPT_NS, "attr");
        List<Element> inline = new ArrayList<>();
        for (int i = 0; i < found.getLength(); i++) {
            inline.add((Element) found.item(i));
        }
        String dirName = f.getParent().getFileName().toString();
        // The type is the folder name before its first '-', e.g. drawable-v24 gives drawable, and
        // it is used in the new @drawable/... reference.
        String type = dirName.contains("-") ? dirName.substring(0, dirName.indexOf('-')) : dirName;
        String base = f.getFileName().toString().replaceFirst("\\.xml$", "");
        NamedNodeMap rootAttrs = doc.getDocumentElement().getAttributes();
        // Walked from last to first, so a nested aapt:attr, which comes later in document order,
        // is moved out before the block that encloses it is copied. Each block is named base__i by
        // its document-order index, e.g. the first block of ic_x.xml becomes ic_x__0.xml.
        for (int i = inline.size() - 1; i >= 0; i--) {
            Element attr = inline.get(i);
            Element child = null;
            // The first element child of the aapt:attr becomes the new file's root; text and
            // comments before it are skipped.
            for (Node n = attr.getFirstChild(); n != null && child == null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    child = (Element) n;
                }
            }
            String name = base + "__" + i;
            Document part = dbf.newDocumentBuilder().newDocument();
            Element root = (Element) part.importNode(child, true);
            part.appendChild(root);
            // The source root's xmlns declarations are copied unless the new root already has
            // them, so prefixes such as android: still resolve in the new file.
            for (int a = 0; a < rootAttrs.getLength(); a++) {
                Node ns = rootAttrs.item(a);
                if (ns.getNodeName().startsWith("xmlns:") && !root.hasAttribute(ns.getNodeName())) {
                    root.setAttributeNS("http://www.w3.org/2000/xmlns/", ns.getNodeName(), ns.getNodeValue());
                }
            }
            writeXml(part, f.resolveSibling(name + ".xml"));
            String attrName = attr.getAttribute("name");
            Element parent = (Element) attr.getParentNode();
            // Names with the android: prefix are set in the Android namespace; any other name is
            // set as a plain attribute, as written.
            if (attrName.startsWith("android:")) {
                parent.setAttributeNS(ANDROID_NS, attrName, "@" + type + "/" + name);
            } else {
                parent.setAttribute(attrName, "@" + type + "/" + name);
            }
            // The reference attribute takes the aapt:attr's place. The source file is saved once,
            // after all blocks are moved.
            parent.removeChild(attr);
        }
        writeXml(doc, f);
    }

    /**
     * Serializes with the default identity Transformer of TransformerFactory.
     */
    static void writeXml(Document doc, Path f) throws Exception {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(f.toFile()));
    }

    // ---------------------------------------------------------------- ids

    static final Pattern MEMBER = Pattern.compile("/\\*.*?\\*/|class\\s+(\\w+)"
            + "|int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;|int\\[\\]\\s+(\\w+)\\s*=\\s*(\\{[^}]*\\})", Pattern.DOTALL);

    /** type -> name -> value (an int literal, or an array's {...} text) of an R.java. */
    static Map<String, Map<String, String>> readR(Path file) throws IOException {
        // Sorted maps keep the type and name order stable.
        Map<String, Map<String, String>> r = new TreeMap<>();
        String type = null;
        Matcher m = MEMBER.matcher(Files.readString(file));
        while (m.find()) {
            if (m.group(1) != null) {
                type = m.group(1);
            } else if (m.group(2) != null && type != null) {
                r.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(2), m.group(3));
            } else if (m.group(4) != null && type != null) {
                r.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(4), m.group(5));
            }
        }
        return r;
    }

    /**
     * Hex is parsed unsigned, so literals at or above 0x80000000 wrap to negative ints instead of
     * throwing; e.g. 0x7f010000 gives 2130771968. Decimal values go through parseInt.
     */
    static int intValue(String v) {
        return v.startsWith("0x") ? Integer.parseUnsignedInt(v.substring(2), 16) : Integer.parseInt(v);
    }

    /**
     * Fails when aapt gave an app resource another number than R.java (resources of the app's res
     * that R.java names).
     */
    static void checkIds(Map<String, Map<String, String>> made) throws Exception {
        Map<String, Map<String, String>> given = readR(APP_R);
        Set<String> app = new HashSet<>();
        // Keys like style/Base.Theme.King with value Base_Theme_King are rebuilt as
        // style/Base_Theme_King, which matches R.java field names.
        for (var e : appResources().entrySet()) {
            app.add(e.getKey().substring(0, e.getKey().indexOf('/') + 1) + e.getValue());
        }
        List<String> wrong = new ArrayList<>();
        int same = 0;
        for (var type : given.entrySet()) {
            // These types are skipped, as pin() leaves them unpinned.
            if (Set.of("attr", "anim", "styleable").contains(type.getKey())) {
                continue;
            }
            Map<String, String> aapt = made.getOrDefault(type.getKey(), Map.of());
            for (var e : type.getValue().entrySet()) {
                String v = aapt.get(e.getKey());
                // Only names aapt produced that the app's own res defines are compared; library
                // resources and R.java fields with no app resource are not.
                if (v == null || !app.contains(type.getKey() + "/" + e.getKey())) {
                    continue;
                }
                // Compared as ints, so hex and decimal spellings of one id are equal.
                if (intValue(v) != intValue(e.getValue())) {
                    wrong.add(String.format("R.%s.%s: R.java 0x%08x, aapt 0x%08x",
                            type.getKey(), e.getKey(), intValue(e.getValue()), intValue(v)));
                } else {
                    same++;
                }
            }
        }
        // Every mismatch is printed, with both numbers as 8-digit hex, before failing.
        if (!wrong.isEmpty()) {
            wrong.forEach(System.err::println);
            fail(wrong.size() + " resource ids differ from R.java (run: java buildtools/AndroidRes.java pin)");
        }
        System.out.println("AndroidRes: " + same + " resource ids match R.java");
    }

    // ---------------------------------------------------------------- pin

    static final Map<String, String> VALUE_TYPES = Map.ofEntries(
            Map.entry("string", "string"), Map.entry("color", "color"), Map.entry("dimen", "dimen"),
            Map.entry("style", "style"), Map.entry("array", "array"), Map.entry("string-array", "array"),
            Map.entry("integer-array", "array"), Map.entry("bool", "bool"), Map.entry("integer", "integer"),
            Map.entry("plurals", "plurals"), Map.entry("fraction", "fraction"), Map.entry("drawable", "drawable"),
            Map.entry("attr", "attr"));

    /**
     * The app's resources: "type/name" as aapt names it (style Base.Theme.King) -> R.java's name
     * (Base_Theme_King), for each resource src/main/res defines (public.xml and ids.xml aside) and
     * each id its layouts and menus use.
     */
    static Map<String, String> appResources() throws Exception {
        Path values = APP_RES.resolve("values");
        Map<String, String> defined = new TreeMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(APP_RES)) {
            // public.xml and ids.xml are written by pin(), so they are left out and their entries
            // are not counted as the app's own definitions.
            files = s.filter(Files::isRegularFile)
                    .filter(f -> !f.equals(values.resolve("public.xml")) && !f.equals(values.resolve("ids.xml")))
                    .sorted().toList();
        }
        for (Path f : files) {
            String dirName = f.getParent().getFileName().toString();
            // The folder name before any qualifier gives the type, e.g. layout-land gives layout
            // and values-night gives values.
            String type = dirName.contains("-") ? dirName.substring(0, dirName.indexOf('-')) : dirName;
            if (type.equals("values")) {
                // Only direct children of the root are read. An <item> takes its type attribute,
                // other tags map through VALUE_TYPES, and tags missing from it, such as
                // declare-styleable, give null and are skipped.
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()).getDocumentElement();
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element e) {
                        String t = e.getTagName().equals("item") ? e.getAttribute("type") : VALUE_TYPES.get(e.getTagName());
                        String name = e.getAttribute("name");
                        if (t != null && !name.isEmpty()) {
                            // Dots become underscores as in R.java field names. The same key from
                            // several qualifier folders is stored once.
                            defined.put(t + "/" + name, name.replace('.', '_'));
                        }
                    }
                }
            } else {
                // File resources are named by the file name without its extension, with .9 also
                // stripped, e.g. bg.9.png gives bg.
                String name = f.getFileName().toString().replaceFirst("(\\.9)?\\.[^.]+$", "");
                defined.put(type + "/" + name, name);
                if (f.toString().endsWith(".xml")) {
                    // Every @id/x or @+id/x in a non-values file counts as an app id, even one
                    // only referenced there; duplicates collapse in the map.
                    Matcher id = Pattern.compile("@\\+?id/(\\w+)").matcher(Files.readString(f));
                    while (id.find()) {
                        defined.put("id/" + id.group(1), id.group(1));
                    }
                }
            }
        }
        return defined;
    }

    static void pin() throws Exception {
        Map<String, Map<String, String>> given = readR(APP_R);
        Path values = APP_RES.resolve("values");
        Path publicXml = values.resolve("public.xml");
        Path idsXml = values.resolve("ids.xml");
        Map<String, String> defined = appResources();

        // anim and attr stay unpinned: aapt v1 needs attr as type 0x01, which R.java gives anim.
        Map<Integer, String> pinned = new TreeMap<>();
        List<String> left = new ArrayList<>();
        for (var e : defined.entrySet()) {
            String type = e.getKey().substring(0, e.getKey().indexOf('/'));
            // R.java is looked up by the field name (the map value), while the key keeps aapt's
            // dotted name for public.xml.
            String value = given.getOrDefault(type, Map.of()).get(e.getValue());
            if (value == null || Set.of("anim", "attr", "styleable").contains(type)) {
                left.add(e.getKey());
            } else {
                // Keyed by number, so public.xml lists entries in id order. When two resources
                // share an R.java number, the later one replaces the earlier.
                pinned.put(intValue(value), e.getKey());
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- Generated by `java buildtools/AndroidRes.java pin`: R.java's number for each app resource. -->\n"
                + "<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- Generated by `java buildtools/AndroidRes.java pin`: the ids public.xml pins. -->\n"
                + "<resources>\n");
        for (var e : pinned.entrySet()) {
            String type = e.getValue().substring(0, e.getValue().indexOf('/'));
            String name = e.getValue().substring(e.getValue().indexOf('/') + 1);
            // For example, string/app_name with 0x7f0b0001 becomes <public type="string"
            // name="app_name" id="0x7f0b0001" />; %08x pads to eight hex digits.
            pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", type, name, e.getKey()));
            // Each pinned id is also declared as an item in ids.xml, so the same set of ids is
            // both defined and pinned.
            if (type.equals("id")) {
                ids.append(String.format("    <item type=\"id\" name=\"%s\" />%n", name));
            }
        }
        Files.createDirectories(values);
        // Both files are rewritten whole on each run, in UTF-8.
        Files.writeString(publicXml, pub.append("</resources>\n").toString(), StandardCharsets.UTF_8);
        Files.writeString(idsXml, ids.append("</resources>\n").toString(), StandardCharsets.UTF_8);
        System.out.println("AndroidRes: pinned " + pinned.size() + " resources in " + publicXml);
        if (!left.isEmpty()) {
            System.out.println("AndroidRes: left unpinned (not in R.java, or anim/attr): " + left);
        }
    }

    // ---------------------------------------------------------------- misc

    static void deleteTree(Path p) throws IOException {
        // Paths are reverse-sorted so children, which sort after their parent, are deleted first.
        // A missing path does nothing.
        if (Files.exists(p)) {
            try (Stream<Path> s = Files.walk(p)) {
                for (Path q : s.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(q);
                }
            }
        }
    }

    /**
     * Ends the JVM with status 1, which fails the Maven exec step; code after a fail() call is not
     * reached.
     */
    static void fail(String message) {
        System.err.println("AndroidRes: " + message);
        System.exit(1);
    }
}
