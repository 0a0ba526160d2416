#!/usr/bin/env python3
"""Puts the AARs' classes on the class path and makes R.java and resources.ap_ with Debian's aapt.

Maven copies each AAR to target/aar (maven-dependency-plugin, initialize). This script unpacks each one, puts its
classes.jar (and libs/*.jar) into target/classes, collects its res/ folder and manifest package, runs aapt once over
the app's and the AARs' resources, and tells Robolectric where the manifest and the resource apk are.
"""
import os, re, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(base, 'target')
aar_dir = os.path.join(target, 'aar')
unpacked = os.path.join(target, 'aar-unpacked')
classes = os.path.join(target, 'classes')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
os.makedirs(classes, exist_ok=True)

res_dirs, packages = [], []
for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
    if not name.endswith('.aar'):
        continue
    out = os.path.join(unpacked, name[:-4])
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
        aar.extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('.class') and not entry.startswith('META-INF/'):
                        z.extract(entry, classes)
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
        m = re.search(r'package="([^"]+)"', f.read())
    if m and m.group(1) not in packages and res_dirs and res_dirs[-1] == res:
        packages.append(m.group(1))

r_dir = os.path.join(target, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
       '-S', os.path.join(base, 'src', 'main', 'res')]
for res in res_dirs:
    cmd += ['-S', res]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', r_dir, '-F', apk]
if packages:
    cmd += ['--extra-packages', ':'.join(packages)]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\n' % (manifest, apk))
