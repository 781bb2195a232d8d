#!/usr/bin/env python3
"""Maven-side Android preparation (run by exec-maven-plugin in generate-sources).

1. Unpacks classes.jar (+ libs/*.jar) of every AAR that maven-dependency-plugin copied:
   main AARs -> target/classes, test-only AARs -> target/test-classes, so they are on the
   compile/test class path.  META-INF/*.kotlin_module files are renamed per AAR so that
   two libraries with the same Kotlin module name cannot overwrite each other.
2. Compiles app res + every AAR's res with Debian's aapt2 and links them against Debian's
   framework-res.apk (API 29), producing target/resources.ap_ and R.java for the app package
   plus, via --extra-packages, one R.java per library package (same 0x7f ids, as AGP's
   non-namespaced mode).  Framework attrs newer than API 29 (android:lStar) are patched.
3. Writes com/android/tools/test_config.properties for Robolectric (binary resources).

usage: android_prep.py <basedir> <app.package>   (env FRAMEWORK_RES overrides the -I apk)
"""
import hashlib, io, os, re, shutil, subprocess, sys, zipfile

base, app_pkg = sys.argv[1:3]
FRAMEWORK_RES = os.environ.get('FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')
T = os.path.join(base, 'target')
AAR_MAIN = os.path.join(T, 'aar', 'main')
AAR_ALL = os.path.join(T, 'aar', 'all')
WORK = os.path.join(T, 'aar-work')
CLASSES = os.path.join(T, 'classes')
TEST_CLASSES = os.path.join(T, 'test-classes')
GEN = os.path.join(T, 'generated-sources', 'r')
RES_APK = os.path.join(T, 'resources.ap_')
APP_RES = os.path.join(base, 'src', 'main', 'res')
APP_MANIFEST = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')

main = sorted(f for f in os.listdir(AAR_MAIN) if f.endswith('.aar'))
allaars = sorted(f for f in os.listdir(AAR_ALL) if f.endswith('.aar'))
test_only = [f for f in allaars if f not in main]

# cheap up-to-date check for warm builds
h = hashlib.sha1()
for f in allaars:
    h.update(f.encode())
for root, _, files in os.walk(APP_RES):
    for f in sorted(files):
        p = os.path.join(root, f)
        h.update(p.encode()); h.update(str(os.path.getmtime(p)).encode())
h.update(str(os.path.getmtime(APP_MANIFEST)).encode())
h.update(open(__file__, 'rb').read())
stamp = os.path.join(WORK, 'stamp')
digest = h.hexdigest()
if (os.path.exists(stamp) and open(stamp).read() == digest and os.path.exists(RES_APK)
        and os.path.isdir(os.path.join(CLASSES, 'androidx')) and os.path.isdir(GEN)):
    print('[android_prep] up to date')
    sys.exit(0)

shutil.rmtree(WORK, ignore_errors=True)
os.makedirs(WORK)


def unpack_jar(data, dest, tag):
    with zipfile.ZipFile(data) as jz:
        for n in jz.namelist():
            if n.endswith('/') or n == 'META-INF/MANIFEST.MF':
                continue
            out = n
            if n.startswith('META-INF/') and n.endswith('.kotlin_module'):
                out = 'META-INF/%s__%s' % (tag, n[len('META-INF/'):])
            p = os.path.join(dest, out)
            os.makedirs(os.path.dirname(p), exist_ok=True)
            with open(p, 'wb') as fh:
                fh.write(jz.read(n))


libs = []  # (name, package, resdir)
for f in allaars:
    dest = CLASSES if f in main else TEST_CLASSES
    tag = f[:-4]
    with zipfile.ZipFile(os.path.join(AAR_ALL, f)) as z:
        names = z.namelist()
        for n in names:
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                unpack_jar(io.BytesIO(z.read(n)), dest, tag)
        pkg = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        rtxt = z.read('R.txt').decode() if 'R.txt' in names else ''
        # Material Components gives its classes only: the app keeps its own R$styleable there.
        if pkg != 'com.google.android.material' and (res or rtxt.strip()):
            d = os.path.join(WORK, tag)
            for n in res:
                z.extract(n, d)
            libs.append((tag, pkg, os.path.join(d, 'res') if res else None))

# Debian's aapt2 (Android 10) links against framework-res.apk of API 29 and cannot read the
# API-35 resources.arsc in android-all (newer entry encoding).  Framework attrs newer than 29
# that libraries put in <declare-styleable> are removed here and put back into the generated
# R.java (same id, same index rules) below.
NEWER_FW_ATTRS = {'lStar': 0x0101055c}
patches = []  # (styleable, attr, id)
for tag, pkg, resdir in libs:
    if not resdir:
        continue
    for root, _, files in os.walk(resdir):
        if not os.path.basename(root).startswith('values'):
            continue
        for fn in files:
            fp = os.path.join(root, fn)
            txt = open(fp, encoding='utf-8').read()
            changed = False
            for m in re.finditer(r'<declare-styleable name="([^"]+)">(.*?)</declare-styleable>', txt, re.S):
                for a, aid in NEWER_FW_ATTRS.items():
                    if re.search(r'<attr name="android:%s"\s*/>' % a, m.group(2)):
                        patches.append((m.group(1).replace('.', '_'), a, aid))
                        changed = True
            if changed:
                for a in NEWER_FW_ATTRS:
                    txt = re.sub(r'\s*<attr name="android:%s"\s*/>' % a, '', txt)
                open(fp, 'w', encoding='utf-8').write(txt)

# aapt2 compile
flats = []
for tag, pkg, resdir in libs:
    if not resdir:
        continue
    out = os.path.join(WORK, tag + '.flata')
    subprocess.run(['aapt2', 'compile', '--dir', resdir, '-o', out], check=True)
    flats.append(out)
app_flat = os.path.join(WORK, 'app.flata')
subprocess.run(['aapt2', 'compile', '--dir', APP_RES, '-o', app_flat], check=True)

shutil.rmtree(GEN, ignore_errors=True)
os.makedirs(GEN)
extra = sorted({pkg for _, pkg, _ in libs if pkg != app_pkg})
cmd = ['aapt2', 'link', '-o', RES_APK, '-I', FRAMEWORK_RES, '--manifest', APP_MANIFEST,
       '--java', GEN, '--auto-add-overlay', '--no-version-vectors',
       '--extra-packages', ':'.join(extra)]
for fl in flats:
    cmd += ['-R', fl]
cmd += ['-R', app_flat]
r = subprocess.run(cmd)
if r.returncode != 0:
    sys.exit('aapt2 link failed')


def patch_styleable(java, styleable, attr, aid):
    """insert framework attr `aid` into int[] <styleable> (kept sorted) and renumber its index fields"""
    arr = re.search(r'public static final int\[\] %s\s*=\s*\{([^}]*)\};' % styleable, java)
    if not arr:
        return java
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', arr.group(1))]
    fields = re.findall(r'public static final int (%s_\w+)\s*=\s*(\d+);' % styleable, java)
    byidx = {int(i): n for n, i in fields}
    entries = sorted([(ids[i], byidx.get(i)) for i in range(len(ids))]
                     + [(aid, '%s_android_%s' % (styleable, attr))], key=lambda e: e[0])
    for n, _ in fields:  # drop old index fields (and re-add them renumbered after the array)
        java = re.sub(r'\n[ \t]*public static final int %s\s*=\s*\d+;' % n, '', java)
    decl = 'public static final int[] %s={ %s };' % (styleable, ', '.join('0x%08x' % e[0] for e in entries))
    decl += ''.join('\n    public static final int %s=%d;' % (e[1], i) for i, e in enumerate(entries) if e[1])
    return re.sub(r'public static final int\[\] %s\s*=\s*\{[^}]*\};' % styleable, lambda _: decl, java, count=1)


for root, _, files in os.walk(GEN):
    for fn in files:
        fp = os.path.join(root, fn)
        java = open(fp, encoding='utf-8').read()
        for st, a, aid in patches:
            java = patch_styleable(java, st, a, aid)
        open(fp, 'w', encoding='utf-8').write(java)

# Robolectric build-system API config (keys verified in robolectric-4.18.1.jar DefaultManifestFactory)
cfg_dir = os.path.join(TEST_CLASSES, 'com', 'android', 'tools')
os.makedirs(cfg_dir, exist_ok=True)
with open(os.path.join(cfg_dir, 'test_config.properties'), 'w') as fh:
    fh.write('android_merged_manifest=%s\n' % APP_MANIFEST)
    fh.write('android_resource_apk=%s\n' % RES_APK)
    fh.write('android_custom_package=%s\n' % app_pkg)
open(stamp, 'w').write(digest)
print('[android_prep] %d aars (%d test-only), %d with resources, R for %d packages'
      % (len(allaars), len(test_only), len(flats), len(extra) + 1))
