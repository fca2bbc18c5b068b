#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks the AARs listed by maven-dependency-plugin (target/aars-main.txt, target/aars-test.txt),
   fixes the three things Debian's aapt rejects in their res/, and explodes their classes.jar and
   libs/*.jar into target/classes (test-only AARs into target/test-classes).
2. Runs aapt over src/main/res and the AARs' res: R.java for the manifest package and the extra
   packages (comments stripped), target/R.txt and the resources apk target/resources.ap_.
3. Writes each library's R from its AAR's R.txt with the final ids of target/R.txt.
Each step is skipped while its inputs are unchanged (stamp files under target/).
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def read_list(path):
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def digest(items):
    h = hashlib.sha1()
    for item in items:
        h.update(str(item).encode())
        h.update(b"\0")
    return h.hexdigest()


def tree_state(root):
    state = []
    if os.path.isdir(root):
        for d, dirs, files in os.walk(root):
            dirs.sort()
            for f in sorted(files):
                p = os.path.join(d, f)
                st = os.stat(p)
                state.append((p, st.st_size, st.st_mtime_ns))
    return state


def stamp_ok(path, value):
    return os.path.exists(path) and open(path).read() == value


def fix_res(res_dir):
    """The AARs' resources as Debian's aapt 1 accepts them."""
    id_tag = re.compile(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)')
    attr_tag = re.compile(r'<attr\b[^>]*>')
    fmt = re.compile(r'\s+format="[^"]*"')
    for d, _, files in os.walk(res_dir):
        kind = os.path.basename(d)
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(d, f)
            s = open(p, encoding="utf-8").read()
            t = s
            if kind.startswith("values"):
                t = id_tag.sub(r'<item type="id" name="\1"/>', t)
                t = attr_tag.sub(lambda m: fmt.sub("", m.group(0)) if 'name="android:' in m.group(0) else m.group(0), t)
            elif kind.startswith("layout"):
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, "w", encoding="utf-8").write(t)


def explode(jar, out):
    with zipfile.ZipFile(jar) as z:
        for e in z.infolist():
            n = e.filename
            if e.is_dir() or n.endswith("module-info.class") or n.startswith("META-INF/versions/"):
                continue
            if n.startswith("META-INF/") and n.rsplit(".", 1)[-1] in ("SF", "RSA", "DSA", "MF"):
                continue
            z.extract(e, out)


def unpack(aars, aar_root, classes):
    os.makedirs(classes, exist_ok=True)
    dirs = []
    for aar in aars:
        d = os.path.join(aar_root, os.path.basename(aar)[:-4])
        if os.path.isdir(d):
            shutil.rmtree(d)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        if os.path.isdir(os.path.join(d, "res")):
            fix_res(os.path.join(d, "res"))
        jars = [os.path.join(d, "classes.jar")]
        libs = os.path.join(d, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for j in jars:
            if os.path.exists(j):
                explode(j, classes)
        dirs.append(d)
    return dirs


def parse_rtxt(path):
    """{(type, name): (java type, value)} of an R.txt."""
    syms = {}
    for line in open(path, encoding="utf-8"):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            syms[(parts[1], parts[2])] = (parts[0], parts[3])
    return syms


def manifest_package(d):
    m = os.path.join(d, "AndroidManifest.xml")
    if not os.path.exists(m):
        return None
    found = re.search(r'package="([^"]+)"', open(m, encoding="utf-8").read())
    return found.group(1) if found else None


def write_library_rs(aar_dirs, merged, skip, out):
    by_pkg = {}
    for d in aar_dirs:
        rtxt = os.path.join(d, "R.txt")
        pkg = manifest_package(d)
        if not pkg or pkg in skip or not os.path.exists(rtxt):
            continue
        keys = by_pkg.setdefault(pkg, set())
        for key in parse_rtxt(rtxt):
            if key in merged:
                keys.add(key)
    for pkg, keys in by_pkg.items():
        types = {}
        for t, n in keys:
            types.setdefault(t, []).append(n)
        lines = ["package %s;" % pkg, "", "public final class R {"]
        for t in sorted(types):
            lines.append("  public static final class %s {" % t)
            for n in sorted(types[t]):
                jt, v = merged[(t, n)]
                lines.append("    public static final %s %s = %s;" % (jt, n, v))
            lines.append("  }")
        lines.append("}")
        d = os.path.join(out, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w", encoding="utf-8").write("\n".join(lines) + "\n")


def strip_comments(src_root, out):
    comment = re.compile(r"/\*.*?\*/|//[^\n]*", re.S)
    for d, _, files in os.walk(src_root):
        for f in files:
            src = os.path.join(d, f)
            dst = os.path.join(out, os.path.relpath(src, src_root))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            text = comment.sub("", open(src, encoding="utf-8").read())
            text = "\n".join(l.rstrip() for l in text.splitlines() if l.strip()) + "\n"
            open(dst, "w", encoding="utf-8").write(text)


def main():
    base, target, extra = sys.argv[1], sys.argv[2], sys.argv[3]
    main_aars = read_list(os.path.join(target, "aars-main.txt"))
    test_aars = [a for a in read_list(os.path.join(target, "aars-test.txt")) if a not in main_aars]
    aar_root = os.path.join(target, "aars")

    # 1. unpack
    for aars, sub, classes in ((main_aars, "main", "classes"), (test_aars, "test", "test-classes")):
        value = digest([(a, os.path.getsize(a)) for a in aars])
        stamp = os.path.join(target, classes, ".aars.stamp")
        if not stamp_ok(stamp, value):
            print("[aar] unpacking %d %s AARs" % (len(aars), sub))
            unpack(aars, os.path.join(aar_root, sub), os.path.join(target, classes))
            open(stamp, "w").write(value)
    lib_dirs = [os.path.join(aar_root, "main", os.path.basename(a)[:-4]) for a in main_aars]

    # 2. aapt
    manifest = os.path.join(base, "src/main/AndroidManifest.xml")
    res = os.path.join(base, "src/main/res")
    assets = os.path.join(base, "src/main/assets")
    r_out = os.path.join(target, "generated-sources", "r")
    apk = os.path.join(target, "resources.ap_")
    value = digest([main_aars, extra, open(manifest, "rb").read(), open(__file__, "rb").read()]
                   + tree_state(res) + tree_state(assets))
    stamp = os.path.join(target, ".aapt.stamp")
    if stamp_ok(stamp, value) and os.path.exists(apk) and os.path.isdir(r_out):
        return
    print("[aar] aapt: R classes and resources apk")
    tmp = os.path.join(target, "aapt-r")
    for d in (tmp, r_out):
        if os.path.isdir(d):
            shutil.rmtree(d)
    os.makedirs(tmp)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK]
    app_res = os.path.join(target, "app-res")
    if os.path.isdir(app_res):
        shutil.rmtree(app_res)
    if os.path.isdir(res):
        # a copy where a layout may name an id before the view that declares it
        shutil.copytree(res, app_res)
        for d, _, files in os.walk(app_res):
            if os.path.basename(d).startswith("layout"):
                for f in files:
                    if f.endswith(".xml"):
                        fp = os.path.join(d, f)
                        t = open(fp, encoding="utf-8").read()
                        open(fp, "w", encoding="utf-8").write(t.replace('"@id/', '"@+id/'))
        cmd += ["-S", app_res]
    for d in lib_dirs:
        if os.path.isdir(os.path.join(d, "res")):
            cmd += ["-S", os.path.join(d, "res")]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", tmp, "--extra-packages", extra, "--output-text-symbols", target, "-F", apk]
    p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if p.returncode != 0:
        for line in p.stdout.splitlines():
            print("[ERROR] aapt: " + line.replace(app_res, res))
        if os.path.exists(stamp):
            os.remove(stamp)
        sys.exit(1)
    strip_comments(tmp, r_out)
    shutil.rmtree(tmp)
    merged = parse_rtxt(os.path.join(target, "R.txt"))
    app_pkgs = set(extra.split(":")) | {manifest_package(os.path.dirname(manifest))}
    write_library_rs(lib_dirs, merged, app_pkgs, r_out)
    open(stamp, "w").write(value)


if __name__ == "__main__":
    main()
