/*
 * AndroidPrep: the Android part of a Maven build that has no Android SDK and no Gradle.
 *
 * Run by exec-maven-plugin in generate-sources as a single-file Java program
 * (java build-tools/AndroidPrep.java key=value ...). It
 *   1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath):
 *      classes.jar and libs/*.jar of main AARs go into target/classes, of test-only AARs into
 *      target/test-classes (Maven puts no AAR on a class path); res/ goes to target/aar/libs/NAME;
 *   2. fixes, in copies, what Debian's aapt (v1, Android 10) rejects in resources written for
 *      aapt2, and drops resource folders for an API newer than the framework it links against;
 *      an attr that an earlier AAR already defines is left out at the top level and keeps only
 *      its name inside a declare-styleable (the first definition wins);
 *   3. links the app's res and all AAR res in one table with aapt (default) or aapt2 (tool=aapt2):
 *      the resource APK (resources.arsc + compiled XML) that Robolectric loads, and R.java for
 *      the app package and, through --extra-packages, for every AAR package, all with the ids of
 *      that one table (res/values/public.xml pins ids);
 *   4. writes com/android/tools/test_config.properties, which Robolectric reads from the test
 *      class path to find the manifest and the resource APK.
 * Each step is skipped when its inputs are unchanged. Nothing here depends on the processor.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
  /**
   * Options start with the defaults and are then overwritten by the arguments. A LinkedHashMap
   * keeps an overridden key in its first position and appends new keys in argument order, so
   * opt.toString() in fingerprint is the same for the same arguments given in the same order.
   */
  static final Map<String, String> opt = new LinkedHashMap<>();
  /**
   * Set once in main, before any call to p(). Every relative option path is resolved against it.
   */
  static Path base;

  public static void main(String[] args) throws Exception {
    // defaults, each overridable as a key=value argument
    opt.put("base", ".");
    opt.put("mainAars", "target/aar/main-aars.txt");
    opt.put("testAars", "target/aar/test-aars.txt");
    opt.put("manifest", "src/main/AndroidManifest.xml");
    opt.put("res", "src/main/res");
    opt.put("assets", "src/main/assets");
    opt.put("work", "target/aar");
    opt.put("classes", "target/classes");
    opt.put("testClasses", "target/test-classes");
    opt.put("gen", "target/generated-sources/r");
    opt.put("apk", "target/resources.ap_");
    opt.put("tool", "aapt"); // or aapt2 (same Debian package)
    opt.put("framework", "/usr/share/android-framework-res/framework-res.apk");
    opt.put("maxApi", "29"); // API level of that framework
    // A value is split at its first '=', so it may contain '=' itself. A repeated key overrides
    // the earlier one; for example, tool=aapt2 replaces the default aapt.
    for (String a : args) {
      int i = a.indexOf('=');
      if (i < 0) throw new IllegalArgumentException("expected key=value, got " + a);
      opt.put(a.substring(0, i), a.substring(i + 1));
    }
    base = Paths.get(opt.get("base")).toAbsolutePath().normalize();
    long t0 = System.nanoTime();

    String tool = o("tool");
    // fail ends the JVM with exit status 1, so these checks run before any file is touched.
    if (!tool.equals("aapt") && !tool.equals("aapt2")) fail("tool must be aapt or aapt2");
    Path framework = Paths.get(o("framework"));
    if (!Files.isRegularFile(framework)) {
      fail("no " + framework + ": run 'apt-get install -y aapt android-framework-res'");
    }
    // A missing or blank list file gives an empty list, so a build with no AARs still links the
    // app's own res.
    List<Path> mainAars = readList(p("mainAars"));
    List<Path> testAars = readList(p("testAars"));
    Path work = p("work");
    Files.createDirectories(work);

    // There are two keys. The unpack key covers the AARs, maxApi, both class folders and this
    // script. The link key also covers every option and the app's manifest, res and assets.
    // Editing an app layout therefore relinks without unpacking again.
    String unpackKey = fingerprint(mainAars, testAars, false);
    String linkKey = fingerprint(mainAars, testAars, true);
    Path unpackStamp = work.resolve("unpack.stamp"), linkStamp = work.resolve("link.stamp");
    Path libsDir = work.resolve("libs");
    Path samples = work.resolve("class-samples.txt"); // first file of each extracted jar
    // The stamp alone is not enough: the first file extracted from each jar must also still exist.
    // If something removed those classes from target/classes while the stamp survived, everything
    // is unpacked again.
    boolean unpacked = sameStamp(unpackStamp, unpackKey) && Files.exists(samples)
        && Files.readAllLines(samples).stream().allMatch(x -> Files.exists(Paths.get(x)));
    // Linking counts as done only when unpacking is current, the link stamp matches, and both
    // outputs are present.
    boolean linked = unpacked && sameStamp(linkStamp, linkKey)
        && Files.exists(p("apk")) && Files.isDirectory(p("gen"));
    if (linked) {
      // writeTestConfig writes only when the file is missing or different, so test-classes gets
      // its config back even when nothing else runs.
      writeTestConfig();
      log("up to date (" + (mainAars.size() + testAars.size()) + " AARs)");
      return;
    }
    // Removing the stamp before any work means a failure or interruption below leaves no stamp,
    // and the next run links again.
    Files.deleteIfExists(linkStamp);

    // 1 + 2: unpack the AARs
    List<Lib> libs = new ArrayList<>();
    Path flat = work.resolve("flat"); // aapt2's compiled res, one zip per AAR
    // flat holds aapt2's compiled zips named after each Lib. Lib names can map to different AARs
    // after a change, so both it and libsDir are cleared along with the stamp.
    if (!unpacked) {
      Files.deleteIfExists(unpackStamp);
      deleteTree(libsDir);
      deleteTree(flat);
      // classes an earlier run extracted (e.g. of an AAR version since replaced) go first
      Path extracted = work.resolve("extracted-files.txt");
      // Deleting every file listed by the previous run keeps classes of a removed or replaced AAR
      // out of the class folders. Only files are deleted; empty directories remain.
      if (Files.exists(extracted)) {
        for (String f : Files.readAllLines(extracted)) if (!f.isBlank()) Files.deleteIfExists(Paths.get(f));
      }
      // names and attrs are shared across all unpack calls. names keeps folder names unique. attrs
      // holds the attrs of AARs already unpacked; main AARs go first, so their definitions win
      // over test-only ones.
      Set<String> names = new HashSet<>(), attrs = new HashSet<>();
      List<String> sample = new ArrayList<>(), all = new ArrayList<>();
      for (Path aar : mainAars) libs.add(unpack(aar, libsDir, p("classes"), names, attrs, sample, all));
      for (Path aar : testAars) libs.add(unpack(aar, libsDir, p("testClasses"), names, attrs, sample, all));
      Files.write(extracted, all);
      Files.write(samples, sample);
      Files.createDirectories(libsDir);
      // order.txt keeps the resolution order. A later run that skips unpacking rebuilds libs in
      // that order, and the order decides which resource wins in the link.
      Files.writeString(libsDir.resolve("order.txt"),
          libs.stream().map(l -> l.name).collect(Collectors.joining("\n")) + "\n");
      Files.writeString(unpackStamp, unpackKey);
    } else {
      for (String n : Files.readAllLines(libsDir.resolve("order.txt"))) {
        if (!n.isBlank()) libs.add(Lib.load(libsDir.resolve(n)));
      }
    }
    long t1 = System.nanoTime();

    // the app's own res, copied with the same fixes (e.g. a layout that names @id/x before
    // the view that declares @+id/x, as ConstraintLayout layouts often do)
    Path appRes = work.resolve("app-res");
    // app-res is rebuilt on every link, because the link key changes whenever an app file does.
    deleteTree(appRes);
    if (Files.isDirectory(p("res"))) copyRes(p("res"), appRes);
    else Files.createDirectories(appRes);

    // 3: link
    String appPackage = manifestPackage(Files.readString(p("manifest")));
    Path gen = p("gen");
    // Clearing gen removes R.java files of packages that are no longer linked.
    deleteTree(gen);
    Files.createDirectories(gen);
    Path apk = p("apk");
    Files.createDirectories(apk.getParent());
    // Without the old APK, a failed link cannot leave an output that the linked check would accept
    // on the next run.
    Files.deleteIfExists(apk);
    Path assets = mergeAssets(libs, work.resolve("assets"));
    LinkedHashSet<String> extra = new LinkedHashSet<>();
    // The set drops duplicate packages shared by several AARs and keeps the order. The app's own
    // package is left out because its R is generated anyway.
    for (Lib l : libs) if (l.pkg != null && !l.pkg.equals(appPackage)) extra.add(l.pkg);

    List<String> cmd = new ArrayList<>();
    if (tool.equals("aapt")) {
      cmd.addAll(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
          "-M", p("manifest").toString(), "-I", framework.toString(),
          "-J", gen.toString(), "-F", apk.toString()));
      // with several -S the first wins: the app, then the AARs in Maven's resolution order
      cmd.add("-S"); cmd.add(appRes.toString());
      for (Lib l : libs) if (l.hasRes) { cmd.add("-S"); cmd.add(l.res.toString()); }
      // (no --output-text-symbols: an R.txt of the merged table doubles aapt's time)
    } else {
      // An AAR's zip is compiled only when missing. Because flat is cleared whenever unpacking
      // reruns, each AAR is compiled once per unpack.
      Files.createDirectories(flat);
      for (Lib l : libs) {
        Path z = flat.resolve(l.name + ".zip");
        if (l.hasRes && !Files.exists(z)) run(List.of("aapt2", "compile", "--dir", l.res.toString(), "-o", z.toString()));
      }
      // Unlike the AAR zips, the app's res is compiled again on every link, since it is the part
      // that changes.
      Path appZip = work.resolve("app-res.zip");
      Files.deleteIfExists(appZip);
      run(List.of("aapt2", "compile", "--dir", appRes.toString(), "-o", appZip.toString()));
      cmd.addAll(List.of("aapt2", "link", "--auto-add-overlay",
          "--manifest", p("manifest").toString(), "-I", framework.toString(),
          "--java", gen.toString(), "-o", apk.toString()));
      // overlays: the last one wins, so the AARs in reverse resolution order, then the app
      for (int i = libs.size() - 1; i >= 0; i--) {
        if (libs.get(i).hasRes) { cmd.add("-R"); cmd.add(flat.resolve(libs.get(i).name + ".zip").toString()); }
      }
      cmd.add("-R"); cmd.add(appZip.toString());
    }
    if (assets != null) { cmd.add("-A"); cmd.add(assets.toString()); }
    if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
    // The command is saved before it runs, so it can be rerun by hand. run also saves
    // failed-command.txt when the tool fails.
    Files.writeString(work.resolve("link-command.txt"), String.join("\n", cmd) + "\n");
    run(cmd);
    long t2 = System.nanoTime();

    // aapt writes a javadoc comment for every attr: 2.5 MB per R.java; keep only the code
    int rCount = 0;
    try (Stream<Path> s = Files.walk(gen)) {
      for (Path r : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
        String src = Files.readString(r);
        src = src.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("\\n\\s*\\n", "\n");
        Files.writeString(r, src);
        rCount++;
      }
    }

    writeTestConfig();
    // This is reached only after run succeeded, because a failing tool exits through fail. The
    // stamp is therefore written only for a complete link.
    Files.writeString(linkStamp, linkKey);
    log(String.format("%d AARs (%d main, %d test)%s, %s %.1f s, %d R classes, %s; %.1f s in all",
        libs.size(), mainAars.size(), testAars.size(),
        unpacked ? " already unpacked" : String.format(" unpacked in %.1f s", (t1 - t0) / 1e9),
        tool, (t2 - t1) / 1e9, rCount, base.relativize(apk), (System.nanoTime() - t0) / 1e9));
  }

  // ---------------------------------------------------------------- AARs

  static final class Lib {
    /**
     * pkg is null without a manifest or package attribute, and assets is null without an assets
     * entry. hasRes stays false when no res file was kept, for example when all of its folders
     * were too new.
     */
    String name; String pkg; Path dir; Path res; boolean hasRes; Path assets;

    /** Re-reads an AAR unpacked by an earlier run. */
    static Lib load(Path dir) throws IOException {
      Lib l = new Lib();
      l.name = dir.getFileName().toString();
      l.dir = dir;
      l.res = dir.resolve("res");
      // unpack creates res/ only when it writes a res file, so the folder's existence matches the
      // hasRes that unpack set.
      l.hasRes = Files.isDirectory(l.res);
      l.assets = Files.isDirectory(dir.resolve("assets")) ? dir.resolve("assets") : null;
      Path m = dir.resolve("AndroidManifest.xml");
      l.pkg = Files.exists(m) ? manifestPackage(Files.readString(m)) : null;
      return l;
    }
  }

  /** Unpacks one AAR: classes to classesOut; res (fixed), assets, manifest to libsDir/NAME. */
  static Lib unpack(Path aar, Path libsDir, Path classesOut, Set<String> names, Set<String> attrs,
      List<String> sample, List<String> all) throws IOException {
    Set<String> ownAttrs = new HashSet<>();
    Lib l = new Lib();
    // Equal file names get a suffix: two core.aar files become core and core-2. names.add is false
    // for a name already taken, and the count starts at 2.
    String n = aar.getFileName().toString().replaceAll("\\.aar$", "");
    String name = n;
    for (int i = 2; !names.add(name); i++) name = n + "-" + i;
    l.name = name;
    l.dir = libsDir.resolve(name);
    l.res = l.dir.resolve("res");
    Files.createDirectories(l.dir);
    Files.createDirectories(classesOut);
    int maxApi = Integer.parseInt(o("maxApi"));
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String en = e.getName();
        if (e.isDirectory()) continue;
        // Any jar under libs/ counts, at any depth. sample gets the first file a jar produced, and
        // only when it produced at least one.
        if (en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar"))) {
          try (InputStream in = z.getInputStream(e)) {
            int before = all.size();
            extractJar(in, classesOut, all);
            if (all.size() > before) sample.add(all.get(before));
          }
        } else if (en.equals("AndroidManifest.xml")) {
          byte[] b = z.getInputStream(e).readAllBytes();
          // The manifest is kept so Lib.load can read the package on a later run that skips
          // unpacking.
          Files.write(l.dir.resolve(en), b);
          l.pkg = manifestPackage(new String(b, StandardCharsets.UTF_8));
        } else if (en.startsWith("res/")) {
          String[] parts = en.split("/");
          // Only res/FOLDER/FILE entries are kept. With maxApi 29, res/values-v31/values.xml is
          // dropped.
          if (parts.length != 3 || tooNew(parts[1], maxApi)) continue;
          byte[] b = z.getInputStream(e).readAllBytes();
          if (en.endsWith(".xml")) b = fixXml(parts[1], b);
          // fixXml runs first; attr deduplication applies only to values folders.
          if (en.endsWith(".xml") && parts[1].startsWith("values")) b = firstAttrWins(b, attrs, ownAttrs);
          Path out = l.dir.resolve(en);
          Files.createDirectories(out.getParent());
          Files.write(out, b);
          l.hasRes = true;
        } else if (en.startsWith("assets/")) {
          Path out = l.dir.resolve(en).normalize();
          // An entry whose normalized path leaves the lib folder, such as assets/../x, is skipped.
          if (!out.startsWith(l.dir)) continue;
          Files.createDirectories(out.getParent());
          try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
          l.assets = l.dir.resolve("assets");
        }
      }
    }
    // Own attrs are merged only after the whole AAR is read. An attr defined in both values and
    // values-v21 of one AAR is therefore not treated as an earlier AAR's.
    attrs.addAll(ownAttrs);
    return l;
  }

  /**
   * Group 1 holds the attributes. Group 2 holds the body, and is null for a self-closing <attr
   * .../>. The body ends at the first </attr>.
   */
  static final Pattern ATTR = Pattern.compile("(?s)<attr\\b([^>]*?)(?:/>|>(.*?)</attr>)");
  static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");

  /**
   * aapt2 refuses one attr defined two ways in its overlays (appcompat-v7 28.0.0's buttonGravity lacks
   * the center_vertical flag of AndroidX appcompat's): an attr that an earlier AAR defines is only used
   * here (in a declare-styleable) or left out (at the top), so the first definition wins, as the first
   * AAR's same-named resources do.
   */
  static byte[] firstAttrWins(byte[] b, Set<String> defined, Set<String> own) {
    String s = new String(b, StandardCharsets.UTF_8);
    Matcher m = ATTR.matcher(s);
    StringBuilder out = new StringBuilder();
    boolean changed = false;
    while (m.find()) {
      Matcher n = NAME.matcher(m.group(1));
      // Framework attrs (android:...) are skipped; they are never defined here.
      if (!n.find() || n.group(1).startsWith("android:")) continue;
      // Only a format or an enum/flag body counts as a definition. A bare <attr name="x"/> is a
      // reference and stays.
      boolean definition = m.group(1).contains("format=") || (m.group(2) != null && m.group(2).matches("(?s).*<(enum|flag)\\b.*"));
      if (!definition) continue;
      if (!defined.contains(n.group(1))) { own.add(n.group(1)); continue; }
      // The match is inside a styleable when the last <declare-styleable before it comes after the
      // last </declare-styleable>.
      boolean inStyleable = s.lastIndexOf("<declare-styleable", m.start()) > s.lastIndexOf("</declare-styleable>", m.start());
      // Inside a styleable the attr shrinks to a name-only reference, and at the top level it is
      // removed. quoteReplacement keeps any $ or \ in the name literal.
      m.appendReplacement(out, inStyleable ? Matcher.quoteReplacement("<attr name=\"" + n.group(1) + "\"/>") : "");
      changed = true;
    }
    // With no replacement made, appendTail is skipped and the original array is returned as is.
    if (!changed) return b;
    m.appendTail(out);
    return out.toString().getBytes(StandardCharsets.UTF_8);
  }

  /** Extracts a jar's entries (not its manifest, nor module-info) into out; lists them in all. */
  static void extractJar(InputStream in, Path out, List<String> all) throws IOException {
    ZipInputStream zin = new ZipInputStream(in);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      String en = e.getName();
      // Every jar shares one folder, so per-jar manifests, module-info and multi-release copies
      // are kept out of it.
      if (e.isDirectory() || en.equals("META-INF/MANIFEST.MF") || en.endsWith("module-info.class")
          || en.startsWith("META-INF/versions/")) continue;
      Path f = out.resolve(en).normalize();
      if (!f.startsWith(out)) continue;
      Files.createDirectories(f.getParent());
      // Files.copy reads only the current entry from the ZipInputStream.
      Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
      // Every written file is listed, including one that a later jar overwrites, so a path may
      // appear more than once.
      all.add(f.toString());
    }
  }

  // ---------------------------------------------------------------- resources

  static final Pattern API = Pattern.compile("(?:^|-)v(\\d+)(?:-|$)");

  /** A folder such as values-v31, for an API newer than the framework aapt links against. */
  static boolean tooNew(String folder, int maxApi) {
    Matcher m = API.matcher(folder);
    return m.find() && Integer.parseInt(m.group(1)) > maxApi;
  }

  /** Rewrites what aapt v1 rejects in resources written for aapt2 (harmless for aapt2). */
  static byte[] fixXml(String folder, byte[] b) {
    String s = new String(b, StandardCharsets.UTF_8), t = s;
    if (folder.equals("values") || folder.startsWith("values-")) {
      // <id name="x"/> is aapt2-only: aapt1 wants <item type="id" name="x"/>
      t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
      t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
      // in a declare-styleable, aapt1 refuses a format on a framework attribute
      t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
      t = t.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
      // <dimen>30%</dimen>: aapt1 takes a fraction only as an item with format="fraction"
      t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
          "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    } else {
      // aapt1 wants an id declared (@+id) before a reference to it in the same file
      // (only for the app's own ids: "@id/android:icon2" names a framework id)
      t = t.replaceAll("\"@id/([^\":]+)\"", "\"@+id/$1\"");
    }
    return t.equals(s) ? b : t.getBytes(StandardCharsets.UTF_8);
  }

  /** Copies the app's res with fixXml; drops (and names) folders for a too new API. */
  static void copyRes(Path from, Path to) throws IOException {
    int maxApi = Integer.parseInt(o("maxApi"));
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path rel = from.relativize(f);
        // Only files exactly one folder deep are copied, as aapt expects.
        if (rel.getNameCount() != 2) continue;
        String folder = rel.getName(0).toString();
        if (tooNew(folder, maxApi)) {
          // Unlike AAR folders, dropped app files are reported, since the app's author can act on
          // them.
          log("WARNING: skipped " + base.relativize(f) + " (API > " + maxApi + ")");
          continue;
        }
        byte[] b = Files.readAllBytes(f);
        if (f.toString().endsWith(".xml")) b = fixXml(folder, b);
        Path t = to.resolve(rel.toString());
        Files.createDirectories(t.getParent());
        Files.write(t, b);
      }
    }
  }

  /**
   * This merges library and app assets into out for -A. It returns null when there are none, and
   * the caller then passes no -A.
   */
  static Path mergeAssets(List<Lib> libs, Path out) throws IOException {
    Path app = p("assets");
    deleteTree(out);
    if (!Files.isDirectory(app) && libs.stream().noneMatch(l -> l.assets != null)) return null;
    // libraries first, the app last so that its files win
    List<Path> dirs = new ArrayList<>();
    // Copying in reverse resolution order lets an earlier AAR overwrite a later one's file of the
    // same path, and the app, copied last, overwrites all.
    for (int i = libs.size() - 1; i >= 0; i--) if (libs.get(i).assets != null) dirs.add(libs.get(i).assets);
    if (Files.isDirectory(app)) dirs.add(app);
    Files.createDirectories(out);
    for (Path d : dirs) {
      try (Stream<Path> s = Files.walk(d)) {
        for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
          Path t = out.resolve(d.relativize(f).toString());
          Files.createDirectories(t.getParent());
          Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    return out;
  }

  // ---------------------------------------------------------------- Robolectric

  /** Robolectric (binary resources mode) reads this from the test class path. */
  static void writeTestConfig() throws IOException {
    Path f = p("testClasses").resolve("com/android/tools/test_config.properties");
    Files.createDirectories(f.getParent());
    String text = "# written by build-tools/AndroidPrep.java\n"
        + "android_merged_manifest=" + esc(p("manifest")) + "\n"
        + "android_resource_apk=" + esc(p("apk")) + "\n"
        + "android_custom_package=" + manifestPackage(Files.readString(p("manifest"))) + "\n";
    // A file that already holds this text is left untouched.
    if (!Files.exists(f) || !Files.readString(f).equals(text)) Files.writeString(f, text);
  }

  static String esc(Path path) {
    // This escapes to Properties syntax. Backslashes are doubled first so the added escapes are
    // not doubled again: C:\x becomes C\:\\x.
    return path.toString().replace("\\", "\\\\").replace(":", "\\:");
  }

  // ---------------------------------------------------------------- helpers

  static String o(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing option " + k + "=");
    return v;
  }

  static Path p(String k) { return base.resolve(o(k)).normalize(); }

  static String manifestPackage(String xml) {
    // This takes the package attribute of the first <manifest tag, or returns null.
    Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
    return m.find() ? m.group(1) : null;
  }

  static List<Path> readList(Path f) throws IOException {
    if (!Files.exists(f)) return List.of();
    String s = Files.readString(f).trim();
    if (s.isEmpty()) return List.of();
    // Entries are split at the platform path separator (':' on Unix), and blank entries are
    // dropped.
    return Arrays.stream(s.split(Pattern.quote(File.pathSeparator)))
        .filter(x -> !x.isBlank()).map(Paths::get).collect(Collectors.toList());
  }

  /** Hash of what a step's outputs depend on: the AARs (and with withApp the app's files). */
  static String fingerprint(List<Path> mainAars, List<Path> testAars, boolean withApp) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    List<String> lines = new ArrayList<>();
    // The unpack key uses only the options that change unpacking. The link key uses all of them,
    // so any option change relinks.
    lines.add(withApp ? opt.toString() : o("maxApi") + " " + o("classes") + " " + o("testClasses"));
    // Files are compared by path, size and modification time, not by content.
    for (Path a : mainAars) lines.add("m " + a + " " + Files.size(a) + " " + Files.getLastModifiedTime(a));
    for (Path a : testAars) lines.add("t " + a + " " + Files.size(a) + " " + Files.getLastModifiedTime(a));
    List<Path> inputs = new ArrayList<>();
    Path self = base.resolve("build-tools/AndroidPrep.java");
    if (Files.exists(self)) inputs.add(self);
    if (withApp) {
      inputs.add(p("manifest"));
      for (String k : List.of("res", "assets")) {
        if (Files.isDirectory(p(k))) try (Stream<Path> s = Files.walk(p(k))) {
          // Sorting keeps the hash independent of the order the file system walk returns.
          s.filter(Files::isRegularFile).sorted().forEach(inputs::add);
        }
      }
    }
    for (Path f : inputs) lines.add("f " + f + " " + Files.size(f) + " " + Files.getLastModifiedTime(f));
    for (String l : lines) md.update((l + "\n").getBytes(StandardCharsets.UTF_8));
    return HexFormat.of().formatHex(md.digest());
  }

  static boolean sameStamp(Path stamp, String key) throws IOException {
    return Files.exists(stamp) && Files.readString(stamp).equals(key);
  }

  static void run(List<String> cmd) throws Exception {
    Process pr;
    try {
      // stderr is merged into stdout. All output is read before waitFor, so the child cannot block
      // on a full pipe.
      pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      fail("cannot run " + cmd.get(0) + ": apt-get install -y aapt android-framework-res (" + e.getMessage() + ")");
      // This return is never reached, because fail exits. The compiler needs it to treat pr as
      // assigned below.
      return;
    }
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    if (rc != 0) {
      System.err.println(out);
      Path f = p("work").resolve("failed-command.txt");
      Files.writeString(f, String.join("\n", cmd) + "\n");
      fail(cmd.get(0) + " failed (exit " + rc + "); its command line is in " + base.relativize(f));
    }
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      // Reverse order puts every path after its parent directory's path, so a directory is already
      // empty when it is deleted.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }

  static void log(String s) { System.out.println("[android-prep] " + s); }

  static void fail(String s) {
    System.err.println("[android-prep] ERROR: " + s);
    // Exiting with status 1 makes the Maven execution fail, and no caller continues after fail.
    System.exit(1);
  }
}
