"""Debian's aapt (1) insists that attributes are the package's first type (0x7f01....), while the
code's numeric resource ids have attributes at type 0x04 (0x7f04....). public.xml states the ids
as the code sees them; this script hands aapt a copy with the attribute ids at type 0x01, and after
linking swaps types 0x01 and 0x04 everywhere (resources.arsc, the compiled XML in the resource apk
and the generated R.java files), so that attributes end up at 0x04 and the type that aapt put at
0x04 (no fixed ids) at 0x01.

  type-ids.py public IN OUT   copy public.xml with attribute ids moved to type 0x01
  type-ids.py apk FILE        swap the types in a linked resource apk
  type-ids.py java DIR        swap the types in the R.java files under DIR
"""
import re, struct, sys, zipfile, os, glob

A, B = 0x01, 0x04


def swap_id(v):
    if v >> 24 == 0x7f and (v >> 16) & 0xff in (A, B):
        return (v & 0xff00ffff) | ((B if (v >> 16) & 0xff == A else A) << 16)
    return v


def fix_u32(buf, off):
    v = struct.unpack_from('<I', buf, off)[0]
    struct.pack_into('<I', buf, off, swap_id(v))


def fix_value(buf, off):  # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in (0x01, 0x02, 0x07, 0x08):
        fix_u32(buf, off + 4)


def fix_table(buf):
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    off = hsize
    while off < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200:
            fix_package(buf, off, chsize, csize)
        off += csize


def fix_package(buf, start, hsize, size):
    type_strings = struct.unpack_from('<I', buf, start + 8 + 4 + 256)[0]
    pool = start + type_strings
    phsize = struct.unpack_from('<H', buf, pool + 2)[0]
    count, _, flags = struct.unpack_from('<III', buf, pool + 8)
    struct.pack_into('<I', buf, pool + 16, flags & ~0x1)  # no longer sorted
    offs = pool + phsize
    if count >= B:
        a, b = struct.unpack_from('<I', buf, offs + 4 * (A - 1))[0], struct.unpack_from('<I', buf, offs + 4 * (B - 1))[0]
        struct.pack_into('<I', buf, offs + 4 * (A - 1), b)
        struct.pack_into('<I', buf, offs + 4 * (B - 1), a)
    off = start + hsize
    while off < start + size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype in (0x0201, 0x0202):
            tid = buf[off + 8]
            if tid in (A, B):
                buf[off + 8] = B if tid == A else A
        if ctype == 0x0201:
            count, entries = struct.unpack_from('<II', buf, off + 12)
            if buf[off + 9] & 0x01:
                raise SystemExit('type-ids.py: sparse type chunks are not handled')
            for i in range(count):
                eo = struct.unpack_from('<I', buf, off + chsize + 4 * i)[0]
                if eo == 0xffffffff:
                    continue
                e = off + entries + eo
                esize, eflags = struct.unpack_from('<HH', buf, e)
                if eflags & 0x0001:
                    fix_u32(buf, e + 8)
                    n = struct.unpack_from('<I', buf, e + 12)[0]
                    m = e + esize
                    for _ in range(n):
                        fix_u32(buf, m)
                        fix_value(buf, m + 4)
                        m += 12
                else:
                    fix_value(buf, e + esize)
        off += csize


def fix_xml(buf):
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    off = hsize
    while off < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:
            for o in range(off + chsize, off + csize, 4):
                fix_u32(buf, o)
        elif ctype == 0x0102:
            ext = off + chsize
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(acount):
                fix_value(buf, ext + astart + i * asize + 12)
        elif ctype == 0x0104:
            fix_value(buf, off + chsize + 4)
        off += csize


def main():
    cmd = sys.argv[1]
    if cmd == 'public':
        text = open(sys.argv[2], encoding='utf-8').read()
        text = re.sub(r'(<public type="attr" [^>]*id="0x7f)04', r'\g<1>01', text)
        open(sys.argv[3], 'w', encoding='utf-8').write(text)
    elif cmd == 'apk':
        path = sys.argv[2]
        tmp = path + '.tmp'
        with zipfile.ZipFile(path) as zin, zipfile.ZipFile(tmp, 'w') as zout:
            for info in zin.infolist():
                data = zin.read(info)
                if info.filename == 'resources.arsc':
                    buf = bytearray(data)
                    fix_table(buf)
                    data = bytes(buf)
                elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                    buf = bytearray(data)
                    fix_xml(buf)
                    data = bytes(buf)
                zout.writestr(info, data)
        os.replace(tmp, path)
    elif cmd == 'java':
        def sub(m):
            return '0x7f%02x%s' % (B if int(m.group(1), 16) == A else A, m.group(2))
        for f in glob.glob(sys.argv[2] + '/**/R.java', recursive=True):
            text = open(f, encoding='utf-8').read()
            new = re.sub(r'0x7f(0[14])([0-9a-fA-F]{4})\b', sub, text)
            if new != text:
                open(f, 'w', encoding='utf-8').write(new)


main()
