#!/usr/bin/env python3
"""Rewrites the compiler's excludes in pom.xml: the source files of src/main/java that do not
compile yet. Compiles with javac until no error is left (a file that fails is left out, then the
files that needed it), so the list holds exactly what does not build. Run after 'mvn compile'
has made target/classes and the R classes: python3 build-tools/update-excludes.py"""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'],
               check=True, stdout=subprocess.DEVNULL)
subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.includeScope=test', '-Dmdep.outputFile=target/test-cp.txt'],
               check=True, stdout=subprocess.DEVNULL)
cp = open('target/cp.txt').read().strip() + ':target/classes-r:target/classes'
lombok = [p for p in cp.split(':') if '/lombok/' in p]
tmp = tempfile.mkdtemp()
rsrc = [os.path.join(d, f) for d, _, fs in os.walk('target/generated-sources/r') for f in fs if f.endswith('.java')]
os.makedirs('target/classes-r', exist_ok=True)
subprocess.run(['javac', '-nowarn', '-d', 'target/classes-r', '-cp', cp] + rsrc, check=True)
main = sorted(os.path.join(d, f) for d, _, fs in os.walk('src/main/java') for f in fs if f.endswith('.java'))
stubs = sorted(os.path.join(d, f) for d, _, fs in os.walk('stubs') for f in fs if f.endswith('.java'))
out = set()
while True:
    files = [f for f in main if f not in out] + stubs
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '--release', '11', '-implicit:none',
                        '-processorpath', ':'.join(lombok), '-d', tmp, '-cp', cp] + files,
                       capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r'^(src/main/java/\S+?\.java):\d+: error', r.stdout + r.stderr, re.M)}
    stub_bad = {m.group(1) for m in re.finditer(r'^(stubs/\S+?\.java):\d+: error', r.stdout + r.stderr, re.M)}
    if stub_bad:
        sys.exit('stubs/ must compile:\n' + r.stderr[:4000])
    if r.returncode == 0:
        break
    if not bad:
        sys.exit(r.stderr[:4000])
    out |= bad
    print(f'{len(out)} left out', flush=True)
# '$$' would be read by Maven as an escaped '$': '??' matches the two characters
lines = ''.join(f'            <exclude>{f[len("src/main/java/"):].replace("$$", "??")}</exclude>\n' for f in sorted(out))
pom = open('pom.xml').read()
pom = re.sub(r'(<!-- EXCLUDES BEGIN -->\n).*?(<!-- EXCLUDES END -->)', lambda m: m.group(1) + lines + m.group(2), pom, flags=re.S)
# then the tests: those that don't compile against what is built are left out the same way
main_out = os.path.join(tmp, 'main')
os.makedirs(main_out, exist_ok=True)
subprocess.run(['javac', '-nowarn', '--release', '11', '-implicit:none', '-processorpath', ':'.join(lombok),
                '-d', main_out, '-cp', cp] + [f for f in main if f not in out] + stubs, check=True, capture_output=True)
tests = sorted(os.path.join(d, f) for d, _, fs in os.walk('src/test/java') for f in fs if f.endswith('.java'))
tcp = cp + ':' + main_out + ':target/test-classes:' + open('target/test-cp.txt').read().strip()
tout = set()
while tests:
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '--release', '11', '-implicit:none', '-proc:none',
                        '-d', os.path.join(tmp, 'test'), '-cp', tcp] + [f for f in tests if f not in tout],
                       capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r'^(src/test/java/\S+?\.java):\d+: error', r.stdout + r.stderr, re.M)}
    if r.returncode == 0 or not bad:
        break
    tout |= bad
tlines = ''.join(f'            <testExclude>{f[len("src/test/java/"):].replace("$$", "??")}</testExclude>\n' for f in sorted(tout))
pom = re.sub(r'(<!-- TEST EXCLUDES BEGIN -->\n).*?(<!-- TEST EXCLUDES END -->)', lambda m: m.group(1) + tlines + m.group(2), pom, flags=re.S)
print(f'{len(tout)} of {len(tests)} test files left out')
open('pom.xml', 'w').write(pom)
print(f'{len(out)} of {len(main)} files left out; pom.xml updated')
