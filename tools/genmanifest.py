"""Writes the activities and services of the files in the build (not excluded in pom.xml) into the manifest's
ACTIVITIES and SERVICES blocks. Run: python3 tools/genmanifest.py"""
import os,re
APP=os.environ.get('APP_ROOT', os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
roots=[APP+'/src/main/java',APP+'/stubs']
excl=set('src/main/java/'+e for e in re.findall(r'<exclude>([^<]+)</exclude>', open(APP+'/pom.xml').read()))
ext={}
for root in roots:
 for d,_,fs in os.walk(root):
     for f in fs:
         if not f.endswith('.java') or f.count('.')>1: continue
         p=os.path.join(d,f); rel=os.path.relpath(p,APP)
         if any(rel.startswith(e) or rel==e for e in excl): continue
         src=open(p,encoding='utf-8',errors='replace').read()
         pk=re.search(r'^package\s+([\w.]+)',src,re.M).group(1)
         m=re.search(r'public\s+(?:abstract\s+)?class\s+'+f[:-5]+r'\s+extends\s+([\w.]+)',src)
         abstract=re.search(r'public\s+abstract\s+class\s+'+f[:-5],src) is not None
         if m: ext[pk+'.'+f[:-5]]=(m.group(1).rpartition('.')[2],abstract)
ACT={'Activity','FragmentActivity','ListActivity','TabActivity','PreferenceActivity'}
SRV={'Service','IntentService'}
def kind(c,seen=0):
    if c not in ext or seen>10: return None
    b,_=ext[c]
    if b in ACT: return 'a'
    if b in SRV: return 's'
    cands=[k for k in ext if k.rpartition('.')[2]==b]
    for k in cands:
        r=kind(k,seen+1)
        if r: return r
    if b=='GCMBaseIntentService': return 's'
    return None
acts=[];srvs=[]
for c,(b,ab) in sorted(ext.items()):
    if ab: continue
    k=kind(c)
    if c=='tw.com.lanritro.WelcomePage' or c=='com.example.golden.MainActivity': continue
    if k=='a': acts.append(c)
    elif k=='s': srvs.append(c)
m=open(APP+'/src/main/AndroidManifest.xml').read()
a='\n'.join('        <activity android:name="%s"/>'%c for c in acts)
s='\n'.join('        <service android:name="%s" android:exported="false"/>'%c for c in srvs)
m=re.sub(r'        <!-- ACTIVITIES -->.*?<!-- /ACTIVITIES -->|        <!-- ACTIVITIES -->', '        <!-- ACTIVITIES -->\n'+a+'\n        <!-- /ACTIVITIES -->', m, flags=re.S)
m=re.sub(r'        <!-- SERVICES -->.*?<!-- /SERVICES -->|        <!-- SERVICES -->', '        <!-- SERVICES -->\n'+s+'\n        <!-- /SERVICES -->', m, flags=re.S)
open(APP+'/src/main/AndroidManifest.xml','w').write(m)
print(len(acts),'activities',len(srvs),'services')
