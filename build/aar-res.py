"""Rewrites an unpacked AAR's values XML into the forms that Debian's aapt (Android 10) reads:
<id name=".."/> becomes <item type="id" name=".."/>, and an attribute named twice in one
declare-styleable is named once, a platform attribute takes no format of its own, and every id
that a file names with @id/ is declared (aapt2 allows ids declared later; this aapt does not)."""
import re, sys, glob

for path in glob.glob(sys.argv[1] + '/res/values*/*.xml'):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)

    def dedupe(m):
        seen = set()
        def one(a):
            name = a.group(1)
            if name in seen:
                return ''
            seen.add(name)
            return a.group(0)
        return re.sub(r'<attr name="([^"]+)"[^>]*/>\s*', one, m.group(0))
    new = re.sub(r'(<attr) format="[^"]*" (name="android:)', r'\1 \2', new)
    new = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, new, flags=re.S)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)

ids = set()
for path in glob.glob(sys.argv[1] + '/res/*/*.xml'):
    with open(path, encoding='utf-8') as f:
        ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', f.read()))
if ids:
    with open(sys.argv[1] + '/res/values/aar-res-ids.xml', 'w', encoding='utf-8') as f:
        f.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + '</resources>\n')
