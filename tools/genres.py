#!/usr/bin/env python3
"""Generates placeholder resources for every R.<type>.<name> the Java code uses and no hand-written
file defines: values/gen_values.xml (strings named after the code, colours, dimens, arrays, ids),
layouts marked <!-- generated placeholder --> (the views a screen finds by id, typed by the code's
casts, and a button per public void x(View) handler), solid-colour PNG drawables. A layout without
the marker is hand-written and left alone. Run: python3 tools/genres.py"""
import os, re, sys, zlib, struct, hashlib, glob
ROOT=os.environ.get('APP_ROOT', os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
SRC=[ROOT+'/src/main/java', ROOT+'/stubs']
RES=ROOT+'/src/main/res'
SKIP=re.compile(r'/tw/com/draveria/R(\.\d+)?\.java$|NewSmartBandRecord\.\d+\.java$')
TOK=re.compile(r'//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])*\'', re.S)

def strip(src):
    return TOK.sub(lambda m: m.group(0) if m.group(0)[0] in '"\'' else ' ', src)

def humanize(name):
    n = re.sub(r'^(str|tv|et|bt|btn|iv|ll|rl|lv|txt|img|ib|cb|rb|sp)(?=[A-Z_])', '', name)
    n = re.sub(r'([a-z0-9])([A-Z])', r'\1 \2', n).replace('_', ' ').strip()
    n = re.sub(r'\s+', ' ', n)
    if not n: n = name
    return n[0].upper() + n[1:]

def xml_escape(s):
    return s.replace('&','&amp;').replace('<','&lt;').replace('>','&gt;').replace("'", "\\'").replace('"','\\"')

# ---------- collect java ----------
files = []
for s in SRC:
    for d,_,fs in os.walk(s):
        for f in fs:
            p = os.path.join(d,f)
            if f.endswith('.java') and not SKIP.search(p):
                files.append(p)

REF = re.compile(r'(?<![\w.])(?:tw\.com\.draveria\.|tw\.com\.gsh\.temperature\.|com\.meldarix\.ecgbox\.)?R\.(\w+)\.(\w+)')
refs = {}   # type -> set(names)
fmtstrings = set()
layouts = {} # layout -> dict(id -> viewclass) ordered
layout_handlers = {} # layout -> set(handler)
ids_all = set()
title_set = set()
main_layout_set = set()
layout_root = {}
title_users = {}
for p in files:
    raw = open(p, encoding='utf-8', errors='replace').read()
    src = strip(raw)
    if 'R.' not in src: continue
    imports = dict((m.group(1).rpartition('.')[2], m.group(1)) for m in re.finditer(r'^import\s+([\w.]+)\s*;', src, re.M))
    pkg = (re.search(r'^package\s+([\w.]+)', src, re.M) or [None,''])[1] if re.search(r'^package\s+([\w.]+)', src, re.M) else ''
    # android.R refs must not count
    for m in REF.finditer(src):
        st = m.start()
        if src[max(0,st-8):st].endswith('android.'): continue
        refs.setdefault(m.group(1), set()).add(m.group(2))
    for m in re.finditer(r'getString\(\s*R\.string\.(\w+)\s*,', src):
        fmtstrings.add(m.group(1))
    for m in re.finditer(r'String\.format\(\s*(?:\w+\.)*getString\(\s*R\.string\.(\w+)\s*\)', src):
        fmtstrings.add(m.group(1))
    # ordered events: layout refs and id lookups
    events = []
    var_layout = {}
    for m in re.finditer(r'(\w+)\s*=\s*(?:\([\w.]+\)\s*)?[\w.()]*inflate\(\s*(?:[\w.]*\.)?R\.layout\.(\w+)', src):
        var_layout.setdefault(m.group(1), m.group(2))
    for m in re.finditer(r'\(\s*(\w+)\s*\)\s*[\w.()]*inflate\(\s*(?:[\w.]*\.)?R\.layout\.(\w+)', src):
        if m.group(1) in ('RelativeLayout','FrameLayout','ScrollView','TableLayout'): layout_root[m.group(2)] = m.group(1)
    for m in re.finditer(r'(setContentView|setFeatureInt|inflate)?\([^()]*?(?<![\w.])R\.layout\.(\w+)', src):
        events.append((m.start(), {'setContentView':'L','setFeatureInt':'T'}.get(m.group(1), 'l'), m.group(2)))
    for m in re.finditer(r'(?:\(\s*([\w.]+)\s*\)\s*)?(?:([\w.()\[\]]*)\.)?findViewById\(\s*(?:[\w.]*\.)?R\.id\.(\w+)\s*\)', src):
        cast = m.group(1); recv = (m.group(2) or '').split('.')[-1]
        vtype = cast
        if not vtype:
            pre = src[max(0,m.start()-120):m.start()]
            dm = re.search(r'([A-Z][\w.]*)\s+\w+\s*=\s*$', pre)
            vtype = dm.group(1) if dm else 'View'
        events.append((m.start(), 'I', (m.group(3), vtype, recv)))
    for m in re.finditer(r'case\s+R\.id\.(\w+)\s*:', src):
        events.append((m.start(), 'C', m.group(1)))
    events.sort()
    # methods at class depth 1 only (not inside anonymous classes)
    depth = 0; top_methods = []
    for m in re.finditer(r'[{}]|public\s+void\s+(\w+)\s*\(\s*(?:android\.view\.)?View\s+\w+\s*\)', src):
        t = m.group(0)
        if t == '{': depth += 1
        elif t == '}': depth -= 1
        elif depth == 1: top_methods.append(m.group(1))
    implements_click = re.search(r'implements[^{]*OnClickListener', src) is not None
    cls_handlers = set(n for n in top_methods if not (n == 'onClick' and implements_click))
    main_layouts = re.findall(r'setContentView\(\s*(?:[\w.]*\.)?R\.layout\.(\w+)', src)
    def resolve(t):
        t = t.strip()
        if t in ('View','var'): return 'View'
        if '.' in t: return t
        if t in imports:
            q = imports[t]
            return t if q.startswith(('android.widget.','android.view.','android.webkit.')) else q
        if pkg and any(os.path.exists(os.path.join(s, pkg.replace('.','/'), t+'.java')) for s in SRC):
            return pkg + '.' + t
        return t
    cur_main = None; cur_any = None; title = None
    first_main = main_layouts[0] if main_layouts else next((e[2] for e in events if e[1] in 'Ll'), None)
    for pos, kind, val in events:
        if kind == 'L':
            cur_main = cur_any = val; layouts.setdefault(val, {}); title = None
        elif kind == 'T':
            title = (val, pos + 700); layouts.setdefault(val, {})
        elif kind == 'l':
            cur_any = val; layouts.setdefault(val, {})
        elif kind == 'I':
            lid, t, recv = val
            ids_all.add(lid)
            if recv in var_layout: lay = var_layout[recv]
            elif title and pos < title[1] and recv in ('', 'this') and re.search(r'(?i)title|left|right|center|rl_btn|btn_list|^textView1$', lid): lay = title[0]
            elif recv in ('', 'this', 'getActivity()') or recv.endswith('this'): lay = cur_main or first_main
            else: lay = cur_any or first_main
            if lay: layouts.setdefault(lay, {}).setdefault(lid, resolve(t))
        else:
            ids_all.add(val)
            lay = cur_main or cur_any or first_main
            if lay: layouts.setdefault(lay, {}).setdefault(val, 'Button')
    main_layout_set.update(main_layouts)
    titles = re.findall(r'setFeatureInt\([^;]*?R\.layout\.(\w+)', src)
    main_layout_set.update(titles); title_set.update(titles)
    for lay in main_layouts:
        layout_handlers.setdefault(lay, set()).update(cls_handlers)
    for t in re.findall(r'setFeatureInt\([^;]*?R\.layout\.(\w+)', src):
        title_users.setdefault(t, []).append((cls_handlers, main_layouts))

refs.setdefault('id', set()).update(ids_all)

# ---------- existing resources ----------
defined = {}
for p in glob.glob(RES+'/values*/*.xml'):
    if os.path.basename(p).startswith('gen_'): continue
    for m in re.finditer(r'<(string|color|dimen|string-array|integer-array|array|bool|integer|style|item|declare-styleable|attr|plurals)\s+[^>]*name="([^"]+)"(?:[^>]*type="(\w+)")?', open(p).read()):
        typ = {'string-array':'array','integer-array':'array','declare-styleable':'styleable','item':m.group(3) or 'item'}.get(m.group(1), m.group(1))
        defined.setdefault(typ, set()).add(m.group(2))
for d in ('layout','drawable','anim','xml','menu','raw','color'):
    for p in glob.glob(RES+'/%s*/*' % d):
        if '/gen_' in p: pass
        defined.setdefault(d, set()).add(os.path.splitext(os.path.basename(p))[0].replace('.9',''))
GEN_MARK = '<!-- generated placeholder -->'
def is_generated(path):
    try: return GEN_MARK in open(path).read(300)
    except Exception: return False
# layouts/anim/xml/menu that we generated before may be regenerated
for d in ('layout','anim','xml','menu'):
    for p in glob.glob(RES+'/%s/*.xml' % d):
        if is_generated(p): defined[d].discard(os.path.splitext(os.path.basename(p))[0])

def need(t):
    return sorted(n for n in refs.get(t, ()) if n not in defined.get(t, set()))

os.makedirs(RES+'/values', exist_ok=True)
out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for n in need('string'):
    txt = xml_escape(humanize(n))
    if n in fmtstrings: txt += ' %1$s'
    out.append('    <string name="%s">%s</string>' % (n, txt))
def colour(n):
    h = hashlib.md5(n.encode()).digest()
    named = {'white':'#FFFFFF','black':'#000000','red':'#D32F2F','green':'#388E3C','blue':'#1976D2','gray':'#9E9E9E','grey':'#9E9E9E','orange':'#F57C00','yellow':'#FBC02D','transparent':'#00000000'}
    for k,v in named.items():
        if k in n.lower(): return v
    return '#%02X%02X%02X' % (64 + h[0]%160, 64 + h[1]%160, 64 + h[2]%160)
for n in need('color'):
    out.append('    <color name="%s">%s</color>' % (n, colour(n)))
for n in need('dimen'):
    out.append('    <dimen name="%s">16dp</dimen>' % n)
for n in need('array'):
    out.append('    <string-array name="%s">%s</string-array>' % (n, ''.join('<item>%s %d</item>' % (xml_escape(humanize(n)), i) for i in range(1,4))))
for n in need('bool'):
    out.append('    <bool name="%s">false</bool>' % n)
for n in need('integer'):
    out.append('    <integer name="%s">0</integer>' % n)
for n in need('style'):
    out.append('    <style name="%s" parent="@android:style/Theme.Light.NoTitleBar"/>' % n)
ids_in_layouts = set()
for lay, views in layouts.items():
    if lay not in defined.get('layout', set()): ids_in_layouts.update(views)
for p in glob.glob(RES+'/layout*/*.xml'):
    if not is_generated(p): ids_in_layouts.update(re.findall(r'@\+id/(\w+)', open(p).read()))
for n in need('id'):
    if n not in ids_in_layouts:
        out.append('    <item type="id" name="%s"/>' % n)
out.append('</resources>')
open(RES+'/values/gen_values.xml','w').write('\n'.join(out)+'\n')

# ---------- layouts ----------
WIDGETS = {'TextView','Button','EditText','ImageView','ImageButton','CheckBox','RadioButton','RadioGroup','ToggleButton','Switch',
 'ListView','GridView','Spinner','ProgressBar','SeekBar','ScrollView','HorizontalScrollView','LinearLayout','RelativeLayout','FrameLayout',
 'TableLayout','TableRow','Gallery','ExpandableListView','AutoCompleteTextView','RatingBar','CheckedTextView','TabHost','TabWidget','ViewFlipper','DatePicker','TimePicker','NumberPicker'}
FULL = {'WebView':'android.webkit.WebView','ViewPager':'android.support.v4.view.ViewPager','View':'View','ViewGroup':'FrameLayout',
        'AbsListView':'ListView','AdapterView':'ListView','CompoundButton':'CheckBox','ViewStub':'FrameLayout'}
TITLE_WIRING = {'btnTitle':'onClickTitleBarButton','button_left':'onClickLeftBtn'}
title_onclick = {}
for t, users in title_users.items():
    for vid, h in TITLE_WIRING.items():
        if all(h in hs for hs, _ in users):
            title_onclick[(t, vid)] = h
            for _, mls in users:
                for ml in mls: layout_handlers.get(ml, set()).discard(h)
TABS = [('goToTabMe','btnTabMe','tab_me'),('goToTabMeasure','btnTabMeasure','tab_measure'),('goToTabSport','btnTabSport','tab_sport'),('goToTabMeal','btnTabMeal','tab_meal'),('goToTabMenu','btnTabMenu','tab_menu'),('goToOnline','btnTabOnline','tab_online')]
TAB_HANDLERS = ('goToTabMe','goToTabMeasure','goToTabSport','goToTabMeal','goToTabMenu','goToOnline')
TALL = ('ListView','GridView','WebView','ViewPager','ExpandableListView','RefreshSwipeMenuListView','PullToRefreshListView','Gallery','ScrollView')
os.makedirs(RES+'/layout', exist_ok=True)
for lay in sorted(set(refs.get('layout', ())) | set(layouts)):
    path = RES+'/layout/%s.xml' % lay
    if lay in defined.get('layout', set()) : continue
    views = layouts.get(lay, {})
    lines = ['<?xml version="1.0" encoding="utf-8"?>', GEN_MARK,
             '<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"',
             '    android:layout_width="match_parent" android:layout_height="match_parent"',
             '    android:orientation="vertical">']
    for vid, cls in views.items():
        short = cls.rpartition('.')[2]
        tag = cls if cls not in FULL and short not in FULL else FULL.get(cls, FULL.get(short))
        if tag == cls and '.' not in cls and cls not in WIDGETS:
            tag = 'View'
        tall = any(short.endswith(t) for t in TALL)
        h = '0dp" android:layout_weight="1' if tall else 'wrap_content'
        extra = ''
        if short in ('Button','ToggleButton','CheckBox','RadioButton','ImageButton') or short.endswith('Button'):
            if short != 'ImageButton': extra = ' android:text="%s"' % xml_escape(humanize(vid))
        if (lay, vid) in title_onclick: extra += ' android:onClick="%s"' % title_onclick[(lay, vid)]
        if short in ('EditText','AutoCompleteTextView'):
            extra = ' android:hint="%s"' % xml_escape(humanize(vid))
        if short in ('LinearLayout','RadioGroup'): extra += ' android:orientation="vertical"'
        if tag == 'View': h = '1dp'
        if vid == 'fragment_tab':
            hs = layout_handlers.get(lay, set())
            lines.append('    <LinearLayout android:id="@+id/fragment_tab" android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="horizontal">')
            for th, tid, ts in TABS:
                vis = '' if th in hs else ' android:visibility="gone"'
                click = ' android:onClick="%s"' % th if th in hs else ''
                lines.append('        <Button android:id="@+id/%s" android:layout_width="0dp" android:layout_weight="1" android:layout_height="wrap_content" android:textSize="12sp" android:minWidth="0dp" android:padding="2dp" android:background="@drawable/tab_background" android:textColor="@color/tab_text" android:text="@string/%s"%s%s/>' % (tid, ts, click, vis))
            lines.append('    </LinearLayout>'); continue
        if short in ('TextView','CheckedTextView') and lay in main_layout_set: extra = ' android:text="%s"' % xml_escape(humanize(vid))
        lines.append('    <%s android:id="@+id/%s" android:layout_width="match_parent" android:layout_height="%s"%s/>' % (tag, vid, h, extra))
    tabbar = 'fragment_tab' in views
    for hname in sorted(layout_handlers.get(lay, ())):
        if tabbar and hname in TAB_HANDLERS: continue
        lines.append('    <Button android:layout_width="match_parent" android:layout_height="wrap_content" android:text="%s" android:onClick="%s"/>' % (xml_escape(humanize(hname)), hname))
    if lay in title_set:
        lines = [l.replace('android:orientation="vertical"', 'android:orientation="horizontal"').replace('android:layout_width="match_parent" android:layout_height="wrap_content"', 'android:layout_width="wrap_content" android:layout_height="wrap_content"') for l in lines]
    root = layout_root.get(lay, 'LinearLayout')
    if root != 'LinearLayout':
        lines[2:5] = ['<%s xmlns:android="http://schemas.android.com/apk/res/android"' % root, '    android:layout_width="match_parent" android:layout_height="match_parent">',
                      '<LinearLayout android:layout_width="match_parent" android:layout_height="match_parent" android:orientation="vertical">']
        lines.append('</LinearLayout>')
    lines.append('</%s>' % root)
    open(path, 'w').write('\n'.join(lines)+'\n')

# ---------- drawables: small solid PNG each ----------
def png(path, rgb, w=24, h=24):
    rows = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)
os.makedirs(RES+'/drawable', exist_ok=True)
for n in need('drawable'):
    c = colour(n)
    png(RES+'/drawable/%s.png' % n, bytes.fromhex(c[1:7]))
os.makedirs(RES+'/anim', exist_ok=True)
for n in need('anim'):
    open(RES+'/anim/%s.xml' % n, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n%s\n<alpha xmlns:android="http://schemas.android.com/apk/res/android" android:fromAlpha="0.0" android:toAlpha="1.0" android:duration="300"/>\n' % GEN_MARK)
os.makedirs(RES+'/menu', exist_ok=True)
for n in need('menu'):
    open(RES+'/menu/%s.xml' % n, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n%s\n<menu xmlns:android="http://schemas.android.com/apk/res/android"/>\n' % GEN_MARK)
print({t: len(need(t)) for t in refs}, 'layouts', len(layouts))
print('styleable/xml/raw needs:', need('styleable'), need('xml'), need('raw'), need('attr'))
