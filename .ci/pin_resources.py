#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that aapt gives every resource defined in
src/main/res the id that the committed R.java names. Run from the project root after adding or
removing a resource; it fails on a resource that R.java does not name."""
import os, re, sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/velrelor/app/faguhw/R.java")

pins, kind = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind != "styleable":
        pins[(kind, m.group(1))] = m.group(2)

defined, ids = set(), set()
VALUE_TAGS = {"string": "string", "string-array": "array", "array": "array", "integer-array": "array",
              "color": "color", "style": "style", "dimen": "dimen", "bool": "bool", "integer": "integer"}
for folder in sorted(os.listdir(RES)):
    base = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        if base == "values":
            if name in ("public.xml", "ids.xml"):
                continue
            text = open(path, encoding="utf-8").read()
            for tag, res in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
                if tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], res))
        else:
            defined.add((base, name.split(".")[0]))
            if name.endswith(".xml"):
                ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
defined.update(("id", i) for i in ids)

missing = sorted(d for d in defined if (d[0], d[1].replace(".", "_")) not in pins)
if missing:
    sys.exit("not in R.java: " + ", ".join("%s/%s" % d for d in missing))

values = os.path.join(RES, "values")
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for i in sorted(ids):
        f.write("    <item type=\"id\" name=\"%s\"/>\n" % i)
    f.write("</resources>\n")
with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for t, n in sorted(defined, key=lambda d: (d[0], pins[(d[0], d[1].replace(".", "_"))])):
        f.write("    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n" % (t, n, pins[(t, n.replace(".", "_"))]))
    f.write("</resources>\n")
print("pinned %d resources, %d ids" % (len(defined), len(ids)))
