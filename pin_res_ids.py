#!/usr/bin/env python3
"""Pins every resource that exists to the id that the app's R.java gives it.

Usage: pin_res_ids.py R.java OUT_DIR RES_DIR...
Writes OUT_DIR/values/public.xml (one <public> per resource found in the RES_DIRs and named in R.java)
and OUT_DIR/values/ids.xml (every id of R.java, so that each pinned id is defined). R.java stays the
one source of truth; aapt refuses a public entry for a resource that does not exist, hence the scan.
"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, out_dir, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]

# type -> {name: id} from R.java
ids, current = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        current = ids.setdefault(m.group(1), {})
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
    if m and current is not None:
        current[m.group(1)] = int(m.group(2), 0)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool",
              "integer": "integer", "array": "array", "string-array": "array",
              "integer-array": "array", "style": "style", "attr": "attr", "plurals": "plurals"}

found = set()  # (type, resource name)
for res in res_dirs:
    if not os.path.isdir(res):
        continue
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        path = os.path.join(res, folder)
        for name in sorted(os.listdir(path)):
            if kind != "values":
                found.add((kind, name.split(".")[0]))
                continue
            root = ET.parse(os.path.join(path, name)).getroot()
            for el in root:
                tag, rname = el.tag, el.get("name")
                if not rname:
                    continue
                if tag == "declare-styleable":
                    found.update(("attr", a.get("name")) for a in el.findall("attr")
                                 if ":" not in a.get("name") and (a.get("format") or len(a)))
                elif tag == "item":
                    found.add((el.get("type"), rname))
                elif tag in VALUE_TAGS:
                    found.add((VALUE_TAGS[tag], rname))

os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
with open(os.path.join(out_dir, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(found):
        value = ids.get(kind, {}).get(name.replace(".", "_"))
        if value is not None and kind != "id":
            out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, value))
    for name, value in sorted(ids.get("id", {}).items()):
        out.write('    <public type="id" name="%s" id="0x%08x" />\n' % (name, value))
    out.write("</resources>\n")
with open(os.path.join(out_dir, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids.get("id", {})):
        out.write('    <item type="id" name="%s" />\n' % name)
    out.write("</resources>\n")
