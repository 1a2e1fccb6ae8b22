// Callbacks the app calls on every page.
function bpp_keyback(){history.back();}
function show(s){document.getElementById('out').innerHTML=s;}
function esc(s){return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;');}
function onappresult(code,result,text){show('Result '+code+' ('+result+'): '+esc(text));}
function bpp_yaoresult(flag){show(flag==1?'Shake: yes':'Shake: no');}
function bpp_realipay(result){show('Payment: '+esc(result));}
function ok8s_share(flag){yaoMenu.towxtext(flag,document.title+' '+location.href);}
function aboutregist(){yaoApplication.alert('Velnotor: short voice messages and reminders.');}
