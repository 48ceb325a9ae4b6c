#!/usr/bin/env python3
"""Android part of the Maven build, run in generate-sources (see pom.xml).

Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
target/classes (androidx.test ones to target/test-classes). Compiles and links the libraries'
res and src/main/res with Debian's aapt2, giving every resource of the committed R classes its
committed id (--stable-ids) and failing when one drifts. Writes R classes for the other library
packages, the merged manifest, and Robolectric's test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

APP = 'ua.com.valtemex.termdata'
COMMITTED = {APP: 'src/main/java/ua/com/valtemex/termdata/R.java',
             'androidx.cardview': 'src/main/java/androidx/cardview/R.java'}
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# The android-all jar (argument 1): the real ids of framework resources newer than API 29's apk.
ANDROID_ALL = sys.argv[1] if len(sys.argv) > 1 else None
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
TOOLS_NS = 'http://schemas.android.com/tools'
T = 'target'
W = T + '/android'


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.exit('%s failed:\n%s%s' % (cmd[0] + ' ' + cmd[1], r.stdout, r.stderr))
    return r.stdout


def unpack_aars():
    aars = []
    for aar in sorted(glob.glob(T + '/aars/*.aar')):
        name = os.path.basename(aar)[:-4]
        d = W + '/aar/' + name
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        out = T + ('/test-classes' if name.startswith('androidx.test.') else '/classes')
        for jar in [d + '/classes.jar'] + glob.glob(d + '/libs/*.jar'):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(out, [n for n in z.namelist()
                                       if not n.startswith('META-INF') and n != 'module-info.class'])
        if not name.startswith('androidx.test.'):
            aars.append(d)
    # material overrides the resources of the libraries beneath it, so it is linked last of them
    return sorted(aars, key=lambda d: 'material' in os.path.basename(d))


def inline_macros(res):
    """aapt2 2.19 knows no <macro>: put each macro's text where @macro/name is used."""
    files = glob.glob(res + '/values*/*.xml')
    macros = {}
    for f in files:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2)
    if not macros:
        return
    for f in glob.glob(res + '/*/*.xml'):
        text = open(f, encoding='utf-8').read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)


def framework_stub(missing):
    """A package 'android' holding the missing names at their ids in android-all's android.R."""
    d = W + '/stub'
    os.makedirs(d + '/res/values', exist_ok=True)
    open(d + '/AndroidManifest.xml', 'w').write(
        '<manifest xmlns:android="%s" package="android"/>\n' % ANDROID_NS)
    lines = []
    for typ in sorted({t for t, _ in missing}):
        consts = dict(re.findall(r'int (\w+) = (-?\d+);', run('javap', '-constants', '-cp', ANDROID_ALL, 'android.R$' + typ)))
        for name in sorted(n for t, n in missing if t == typ):
            rid = int(consts[name])
            lines.append('<%s name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>' % (typ, name) if typ == 'attr'
                         else '<item type="%s" name="%s">#000000</item>' % (typ, name))
            lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (typ, name, rid))
    open(d + '/res/values/public.xml', 'w').write('<resources>\n%s\n</resources>\n' % '\n'.join(lines))
    run('aapt', 'package', '-f', '-x', '-M', d + '/AndroidManifest.xml', '-S', d + '/res',
        '-I', FRAMEWORK, '-F', d + '/android.apk')
    return d + '/android.apk'


def committed_ids():
    """{(package, type, field): id} from the committed R classes' int fields."""
    ids = {}
    for pkg, path in COMMITTED.items():
        typ = None
        for line in open(path, encoding='utf-8'):
            m = re.search(r'static final class (\w+)', line)
            if m:
                typ = m.group(1)
                continue
            m = re.search(r'public static int (\w+) ?= ?(\d+);', line)
            if m and typ != 'styleable':
                ids[(pkg, typ, m.group(1))] = int(m.group(2))
    return ids


def merged_manifest(aars):
    """The app's manifest with the libraries' <application> entries, as the Android build merges them."""
    ET.register_namespace('android', ANDROID_NS)
    ET.register_namespace('tools', TOOLS_NS)
    root = ET.parse('src/main/AndroidManifest.xml').getroot()
    app = root.find('application')
    key = lambda e: (e.tag, e.get('{%s}name' % ANDROID_NS))
    have = {key(e): e for e in app}
    for d in aars:
        lib = ET.fromstring(open(d + '/AndroidManifest.xml', encoding='utf-8').read()
                            .replace('${applicationId}', APP))
        for e in lib.iter():
            for a in [a for a in e.attrib if a.startswith('{%s}' % TOOLS_NS)]:
                del e.attrib[a]
        libapp = lib.find('application')
        for e in (libapp if libapp is not None else []):
            if key(e) in have:
                have[key(e)].extend(c for c in e if key(c) not in {key(x) for x in have[key(e)]})
            else:
                app.append(e)
                have[key(e)] = e
    path = W + '/AndroidManifest.xml'
    ET.ElementTree(root).write(path, encoding='utf-8', xml_declaration=True)
    return path


def read_symbols(path):
    """R.txt lines as {(type, name): (javatype, value)}."""
    syms = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            syms[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return syms


def library_r(aars, final):
    out = T + '/generated-sources/r'
    shutil.rmtree(out, ignore_errors=True)
    for d in aars:
        rtxt = d + '/R.txt'
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        pkg = ET.parse(d + '/AndroidManifest.xml').getroot().get('package')
        if pkg in COMMITTED:
            continue
        classes = {}
        for (typ, name), (jtype, _) in read_symbols(rtxt).items():
            jt, value = final.get((typ, name), (jtype, '{ }' if jtype == 'int[]' else '0'))
            classes.setdefault(typ, []).append('    public static %s %s = %s;' % (jt, name, value))
        src = ['package %s;' % pkg, '', 'public final class R {']
        for typ in sorted(classes):
            src += ['  public static final class %s {' % typ] + sorted(classes[typ]) + ['  }']
        os.makedirs(out + '/' + pkg.replace('.', '/'), exist_ok=True)
        open(out + '/' + pkg.replace('.', '/') + '/R.java', 'w').write('\n'.join(src + ['}', '']))


def main():
    shutil.rmtree(W, ignore_errors=True)
    os.makedirs(W + '/flat')
    aars = unpack_aars()
    flats = []
    for i, d in enumerate([d for d in aars if os.path.isdir(d + '/res')] + ['src/main']):
        res = d + '/res'
        if d != 'src/main':
            inline_macros(res)
        flat = '%s/flat/%03d.flata' % (W, i)
        run('aapt2', 'compile', '--dir', res, '-o', flat)
        flats.append(flat)
    ids = committed_ids()
    with open(W + '/stable-ids.txt', 'w') as f:
        for (pkg, typ, name), rid in sorted(ids.items()):
            f.write('%s:%s/%s = 0x%08x\n' % (APP, typ, name.replace('_', '.') if typ == 'style' else name, rid))
    cmd = ['aapt2', 'link', '-o', W + '/resources.ap_', '--manifest', merged_manifest(aars),
           '-I', FRAMEWORK, '--stable-ids', W + '/stable-ids.txt',
           '--auto-add-overlay', '--no-version-vectors', '--output-text-symbols', W + '/R.txt',
           '-A', 'src/main/assets']
    for flat in flats:
        cmd += ['-R', flat]
    # aapt2 names a few missing framework resources a run: add them to the stub until none is left
    missing, stub = set(), []
    while True:
        r = subprocess.run(cmd[:6] + stub + cmd[6:], capture_output=True, text=True)
        new = set(re.findall(r'resource android:(\w+)/(\w+) not found', r.stderr)) - missing
        if not new:
            break
        missing |= new
        stub = ['-I', framework_stub(missing)]
    if r.returncode != 0:
        sys.exit('aapt2 link failed:\n' + r.stderr)
    final = read_symbols(W + '/R.txt')
    drift = ['%s R.%s.%s: committed 0x%08x, linked %s' % (pkg, typ, name, rid, final[(typ, name)][1])
             for (pkg, typ, name), rid in sorted(ids.items())
             if (typ, name) in final and int(final[(typ, name)][1], 16) != rid]
    if drift:
        sys.exit('Resource ids drifted from the committed R classes:\n' + '\n'.join(drift))
    library_r(aars, final)
    conf = T + '/test-classes/com/android/tools'
    os.makedirs(conf, exist_ok=True)
    with open(conf + '/test_config.properties', 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.abspath(W + '/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.abspath(W + '/resources.ap_'))
        f.write('android_custom_package=%s\n' % APP)


if __name__ == '__main__':
    main()
