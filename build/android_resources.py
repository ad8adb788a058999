#!/usr/bin/env python3
"""Build step run by Maven at generate-sources.

Unpacks each AAR (classes.jar and libs/*.jar into target/classes, test-only ones into target/test-classes;
res/, AndroidManifest.xml and R.txt under target/aars/<group path>), makes a copy of android-all without the
Kotlin module files that kotlinc 1.7 cannot read, and runs Debian's aapt to make R.java and the resource APK.

An AAR built against the old support library alone is first run through the Jetifier (build/Jetify.java).

Arguments: <runtime aars> <test aars> <android-all jar> <framework-res.apk> <Jetifier classpath>
(path lists use os.pathsep)
"""
import os, re, subprocess, sys, zipfile

runtime, test, android_all, framework, jetifier = sys.argv[1:6]
target = "target"
repo = os.path.join(os.path.expanduser("~"), ".m2", "repository") + os.sep


def paths(arg):
    return [p for p in arg.split(os.pathsep) if p.strip()]


def unpack_jar(data, out):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if not name.endswith("/") and not name.startswith("META-INF/"):
                jar.extract(name, out)


def jetified(aar):
    import io
    with zipfile.ZipFile(aar) as z:
        if "classes.jar" not in z.namelist():
            return aar
        with zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))) as jar:
            classes = b"".join(jar.read(name) for name in jar.namelist() if name.endswith(".class"))
    if b"android/support/" not in classes or b"androidx/" in classes:
        return aar
    out = os.path.join(target, "jetified", os.path.basename(aar))
    os.makedirs(os.path.dirname(out), exist_ok=True)
    subprocess.check_call(["java", "-cp", jetifier, "build/Jetify.java", aar, out])
    return out


def unpack_aar(aar, classes_out):
    key = os.path.dirname(aar)[len(repo):] if aar.startswith(repo) else os.path.basename(aar)
    home = os.path.join(target, "aars", key)
    aar = jetified(aar)
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                unpack_jar(z.read(name), classes_out)
            elif name.startswith("res/") or name in ("AndroidManifest.xml", "R.txt"):
                if not name.endswith("/"):
                    z.extract(name, home)
    values = os.path.join(home, "res")
    for root, _, files in os.walk(values):
        for f in files:
            if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                p = os.path.join(root, f)
                text = open(p, encoding="utf-8").read()
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                if fixed != text:
                    open(p, "w", encoding="utf-8").write(fixed)
    return home


homes = []
runtime_aars = paths(runtime)
for aar in runtime_aars:
    homes.append(unpack_aar(aar, os.path.join(target, "classes")))
for aar in paths(test):
    if aar not in runtime_aars:
        unpack_aar(aar, os.path.join(target, "test-classes"))

stripped = os.path.join(target, "android-all-kotlinc.jar")
if not os.path.exists(stripped):
    with zipfile.ZipFile(android_all) as src, zipfile.ZipFile(stripped, "w") as dst:
        for item in src.infolist():
            if not item.filename.endswith(".kotlin_module"):
                dst.writestr(item, src.read(item.filename))

packages = []
res_dirs = []
for home in homes:
    if os.path.isdir(os.path.join(home, "res")):
        res_dirs += ["-S", os.path.join(home, "res")]
    rtxt = os.path.join(home, "R.txt")
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        manifest = open(os.path.join(home, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

assets = os.path.join(target, "android", "assets")
os.makedirs(assets, exist_ok=True)
os.makedirs(os.path.join(target, "generated-sources", "r"), exist_ok=True)
if os.path.isdir("src/main/assets"):
    assets = "src/main/assets"
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", *res_dirs, "-A", assets,
       "-I", framework, "-J", os.path.join(target, "generated-sources", "r"),
       "-F", os.path.join(target, "android", "resources.ap_")]
if packages:
    cmd += ["--extra-packages", ":".join(packages)]
sys.exit(subprocess.call(cmd))
