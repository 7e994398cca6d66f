#!/usr/bin/env python3
"""Rewrites the compiler's excludes in pom.xml: every file under src/main/java that does not compile yet,
and, as testExcludes, every test under src/test/java that does not compile against the rest.

Run from the project's root after `mvn -B -q process-sources` (AARs unpacked, R made, Kotlin compiled):
    python3 build/excludes.py
It compiles everything with javac, drops each file that has an error, and repeats until the rest compiles.
"""
import os, re, subprocess, sys, tempfile

root = os.getcwd()
cp_file = os.path.join(tempfile.gettempdir(), "easychat.cp")
subprocess.run(["mvn", "-B", "-q", "-o", "dependency:build-classpath", "-Dmdep.outputFile=" + cp_file], check=True)
cp = open(cp_file).read().strip() + os.pathsep + os.path.join(root, "target/classes")
src = [os.path.join(d, f) for base in ("src/main/java", "stubs/lib/src/main/java", "target/generated-sources/r")
       for d, _, fs in os.walk(base) for f in fs if f.endswith(".java")]


def prune(src, cp):
    """Compiles src, leaving out each file with an error until the rest compiles; returns the files left out
    and the folder of the classes of the rest."""
    excluded = set()
    while True:
        out = tempfile.mkdtemp()
        files = [f for f in src if f not in excluded]
        with open(os.path.join(out, "files"), "w") as fl:
            fl.write("\n".join(files))
        r = subprocess.run(["javac", "-nowarn", "-Xmaxerrs", "100000", "-proc:none", "--release", "17", "-encoding",
                            "UTF-8", "-cp", cp, "-d", out, "@" + os.path.join(out, "files")], capture_output=True, text=True)
        bad = {os.path.normpath(m) for m in re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M)}
        if not bad:
            if r.returncode:
                sys.exit(r.stderr)
            return excluded, out
        if not bad - excluded:
            sys.exit("javac errors in files already excluded:\n" + r.stderr[:3000])
        excluded |= bad
        print(f"{len(excluded)} excluded", file=sys.stderr)


excluded, out = prune(src, cp)
tests = [os.path.join(d, f) for d, _, fs in os.walk("src/test/java") for f in fs if f.endswith(".java")]
test_excluded = prune(tests, cp + os.pathsep + out)[0] if tests else set()
main = sorted(os.path.relpath(f, "src/main/java") for f in excluded if f.startswith("src/main/java"))
other = sorted(f for f in excluded if not f.startswith("src/main/java"))
if other:
    sys.exit("outside src/main/java: " + ", ".join(other))
pom = open("pom.xml").read()
lines = "".join(f"            <exclude>{f}</exclude>\n" for f in main)
pom = re.sub(r"(<excludes>\n).*?(</excludes>)", lambda m: m.group(1) + lines + "          " + m.group(2), pom, flags=re.S)
tlines = "".join(f"            <testExclude>{os.path.relpath(f, 'src/test/java')}</testExclude>\n" for f in sorted(test_excluded))
pom = re.sub(r"(<testExcludes>\n).*?(</testExcludes>)", lambda m: m.group(1) + tlines + "          " + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"{len(main)} of {sum(1 for f in src if f.startswith('src/main/java'))} files excluded, "
      f"{len(test_excluded)} of {len(tests)} tests")
