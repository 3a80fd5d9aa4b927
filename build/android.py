#!/usr/bin/env python3
"""The Android part of the Maven build, run in generate-sources (pom.xml).

- Unpacks each AAR that maven-dependency-plugin copied: classes.jar and libs/*.jar into
  target/classes (test-only AARs into target/test-classes), res/ through a filter that Debian's
  aapt accepts.
- Runs aapt on the manifest and all resources: R for the app, resources.ap_ for Robolectric.
- Writes each library's R from its R.txt names with the app's final ids, and BuildConfig.
- Writes com/android/tools/test_config.properties, which Robolectric reads.

Argument: BASE_URL."""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
PKG = "com.lorvarix.connect.rapide"
PKG_DIR = os.path.join("com", "lorvarix", "connect", "rapide")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
GEN = os.path.join(T, "generated-sources", "android")


def unpack_jar(data, out):
    with zipfile.ZipFile(data) as z:
        for n in z.namelist():
            if n.endswith("/") or re.match(r"META-INF/.*\.(SF|RSA|DSA|EC)$", n) or n == "META-INF/MANIFEST.MF":
                continue
            p = os.path.join(out, n)
            os.makedirs(os.path.dirname(p), exist_ok=True)
            with z.open(n) as s, open(p, "wb") as o:
                shutil.copyfileobj(s, o)


def fix_values(text):
    """Rewrites what aapt (API 29) rejects in a library's values XML."""
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    return text, macros


def filter_res(res_in, res_out, macros_all):
    for d in sorted(os.listdir(res_in)):
        m = re.search(r"-v(\d+)", d)
        if m and int(m.group(1)) >= 31:
            continue
        for f in os.listdir(os.path.join(res_in, d)):
            p = os.path.join(res_in, d, f)
            os.makedirs(os.path.join(res_out, d), exist_ok=True)
            if f.endswith(".xml"):
                text = open(p, encoding="utf-8").read()
                if d.startswith("values"):
                    text, macros = fix_values(text)
                    macros_all.update(macros)
                text = text.replace('="@id/', '="@+id/')
                open(os.path.join(res_out, d, f), "w", encoding="utf-8").write(text)
            else:
                shutil.copy2(p, os.path.join(res_out, d, f))


def expand_macros(res_dirs, macros):
    if not macros:
        return
    pat = re.compile(r"@macro/([A-Za-z0-9_.]+)")
    for r in res_dirs:
        for d, _, fs in os.walk(r):
            for f in fs:
                if f.endswith(".xml"):
                    p = os.path.join(d, f)
                    text = open(p, encoding="utf-8").read()
                    new = pat.sub(lambda m: macros.get(m.group(1), m.group(0)), text)
                    if new != text:
                        open(p, "w", encoding="utf-8").write(new)


def unpack_aars():
    """Returns [(package, R.txt text, filtered res dir)] for the main AARs."""
    libs, stamp = [], os.path.join(T, "aars", ".unpacked")
    main = set(os.listdir(os.path.join(T, "aars", "main")))
    seen = " ".join(sorted(main)) + " | " + " ".join(sorted(os.listdir(os.path.join(T, "aars", "all"))))
    fresh = not os.path.exists(stamp) or open(stamp).read() != seen
    res_root = os.path.join(T, "aar-res")
    macros = {}
    if fresh:
        shutil.rmtree(res_root, ignore_errors=True)
    for name in sorted(os.listdir(os.path.join(T, "aars", "all"))):
        test_only = name not in main
        aar = os.path.join(T, "aars", "all", name)
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            if fresh:
                out = os.path.join(T, "test-classes" if test_only else "classes")
                for n in names:
                    if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                        with z.open(n) as j:
                            unpack_jar(j, out)
            if test_only:
                continue
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            rtxt = z.read("R.txt").decode("utf-8") if "R.txt" in names else ""
            res = os.path.join(res_root, name[:-4])
            if fresh and any(n.startswith("res/") and not n.endswith("/") for n in names):
                raw = os.path.join(T, "aar-raw", name[:-4])
                shutil.rmtree(raw, ignore_errors=True)
                for n in names:
                    if n.startswith("res/") and not n.endswith("/"):
                        z.extract(n, raw)
                filter_res(os.path.join(raw, "res"), res, macros)
            libs.append((package, rtxt, res if os.path.isdir(res) else None))
    if fresh:
        expand_macros([l[2] for l in libs if l[2]], macros)
        open(stamp, "w").write(seen)
    return libs


def aapt(libs):
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "--min-sdk-version", "24", "--target-sdk-version", "29",
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml")]
    app_res = os.path.join(ROOT, "src", "main", "res")
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for _, _, res in libs:
        if res:
            cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "-J", GEN, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)


def library_r(libs):
    app_r = open(os.path.join(GEN, PKG_DIR, "R.java"), encoding="utf-8").read()
    # type -> name -> declaration line, from the app's R
    decls = {}
    for m in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", app_r, re.S):
        body = decls.setdefault(m.group(1), {})
        for d in re.finditer(r"public static final (int(?:\[\])?) (\w+)\s*=\s*(.*?);", m.group(2), re.S):
            body[d.group(2)] = "public static final %s %s = %s;" % (d.group(1), d.group(2), d.group(3))
    wanted = {}
    for package, rtxt, _ in libs:
        if package == PKG:
            continue
        for line in rtxt.splitlines():
            parts = line.split(" ", 3)
            if len(parts) >= 3:
                wanted.setdefault(package, {}).setdefault(parts[1], set()).add(parts[2])
    for package, types in wanted.items():
        out = ["package %s;" % package, "", "public final class R {"]
        for t in sorted(types):
            out.append("  public static final class %s {" % t)
            out += ["    " + decls.get(t, {})[n] for n in sorted(types[t]) if n in decls.get(t, {})]
            out.append("  }")
        out.append("}")
        d = os.path.join(GEN, *package.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w", encoding="utf-8").write("\n".join(out) + "\n")


def build_config(base_url):
    text = """package %s;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "%s";
  public static final okhttp3.logging.HttpLoggingInterceptor.Level NETWORK_LOGGING_LEVEL =
      okhttp3.logging.HttpLoggingInterceptor.Level.BODY;
  public static final String BASE_URL = "%s";
  public static final String BASE_URL_RT = "%s";
}
""" % (PKG, PKG, base_url, base_url)
    open(os.path.join(GEN, PKG_DIR, "BuildConfig.java"), "w", encoding="utf-8").write(text)


def test_config():
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_custom_package=%s\n" % PKG)


if __name__ == "__main__":
    libs = unpack_aars()
    aapt(libs)
    library_r(libs)
    build_config(sys.argv[1])
    test_config()
