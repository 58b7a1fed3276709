#!/usr/bin/env python3
"""Puts the AAR dependencies on the Maven classpath and builds the Android resources with aapt.

Run by maven-antrun-plugin in generate-sources, after maven-dependency-plugin has copied the AARs
into target/aar/main (runtime) and target/aar/all (test). Each AAR's classes.jar (and libs/*.jar)
is unpacked into target/classes or target/test-classes; one aapt call compiles the app's resources
with every AAR's into target/android/resources.ap_ (read by Robolectric) and writes an R class for
each library package into target/generated-sources/android-r. The app's own R.java stays.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
android = os.path.join(target, "android")
gen = os.path.join(target, "generated-sources", "android-r")
framework = "/usr/share/android-framework-res/framework-res.apk"


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith("/") or name == "META-INF/MANIFEST.MF":
                continue
            path = os.path.join(dest, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(name))


def fix_res(res_dir):
    """aapt v1 knows neither the aapt2 shorthand <id name="x"/> nor android:lStar (API 31)."""
    for path in glob.glob(os.path.join(res_dir, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        fixed = re.sub(r"<id name=", '<item type="id" name=', text)
        fixed = re.sub(r'\s+android:lStar="[^"]*"|<attr name="android:lStar"\s*/>', "", fixed)
        if fixed != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(fixed)


def main():
    main_aars = {os.path.basename(p) for p in glob.glob(os.path.join(target, "aar", "main", "*.aar"))}
    all_aars = sorted(glob.glob(os.path.join(target, "aar", "all", "*.aar")))
    shutil.rmtree(android, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    res_dirs, packages = [], []
    for aar in all_aars:
        name = os.path.basename(aar)
        dest = os.path.join(target, "classes" if name in main_aars else "test-classes")
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for jar in [n for n in names if n == "classes.jar" or re.fullmatch(r"libs/[^/]+\.jar", n)]:
                unpack_jar(z.read(jar), dest)
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            r_txt = z.read("R.txt").decode() if "R.txt" in names else ""
            if res:
                res_dir = os.path.join(android, "aar-res", name[:-4])
                for n in res:
                    z.extract(n, res_dir)
                fix_res(os.path.join(res_dir, "res"))
                res_dirs.append(os.path.join(res_dir, "res"))
            if r_txt.strip():
                manifest = z.read("AndroidManifest.xml").decode()
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

    # The API 29 framework lacks android:dataExtractionRules; aapt gets a copy without it.
    with open(os.path.join(base, "src", "main", "AndroidManifest.xml"), encoding="utf-8") as f:
        manifest = re.sub(r'\s+android:dataExtractionRules="[^"]*"', "", f.read())
    os.makedirs(gen, exist_ok=True)
    aapt_manifest = os.path.join(android, "AndroidManifest.xml")
    with open(aapt_manifest, "w", encoding="utf-8") as f:
        f.write(manifest)

    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", aapt_manifest, "-I", framework, "-S", os.path.join(base, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-A", os.path.join(base, "src", "main", "assets"), "-J", gen,
            "-F", os.path.join(android, "resources.ap_"),
            "--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    # The project keeps its own R.java, with the ids that res/values/public.xml pins.
    os.remove(os.path.join(gen, "com", "welmeria", "reddidnt", "R.java"))


if __name__ == "__main__":
    sys.exit(main())
