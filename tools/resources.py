#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources: blank single-colour PNGs (loose and in
.bmi archives), .sprite files over them, output.dat, the help and about texts and silent sounds."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)

GREY, DARK, BLUE, GREEN, RED, GOLD = (128, 128, 128), (40, 40, 60), (40, 90, 200), (60, 160, 60), (200, 60, 60), (220, 180, 40)
FULL = (240, 320)
LOOSE = {'logo/logo_s': (200, 100, BLUE), 'logo/logo_c': (200, 100, GREEN), 'image/copyright': FULL + (DARK,),
         'image/numberguoguan': (120, 16, GOLD), 'image/giftget': (100, 30, GOLD), 'image/111': (60, 20, GREY),
         'image/222': (60, 20, GREY), 'image/dutiao': (6, 8, GREY), 'image/efffrozen': (60, 60, BLUE),
         'sprite/chaojijianzi': (60, 60, RED), 'sprite/wrong': (100, 40, RED),
         'image/supertube1': (90, 50, GREEN), 'image/supertube2': (90, 50, GREEN)}
ARCHIVES = {
    'image/res_public': {'5': (30, 20, GOLD), 'anykey': (60, 30, GREY), 'back2': FULL + (DARK,), 'blue': (40, 4, BLUE),
                         'ismusic': (200, 60, BLUE), 'jiantou': (12, 12, GOLD), 'key': (40, 30, GREY), 'yes': (80, 15, GREY)},
    'image/res_cover': dict([('cover%d' % i, (120, 30, GOLD)) for i in range(7)],
                            cover_background=FULL + (BLUE,), xin=(20, 20, GOLD), xingguang=(20, 20, GOLD)),
    'image/res_over': {'currentscore': (80, 16, GREY), 'giftnext': (150, 16, GOLD), 'guoguan': (200, 120, BLUE),
                       'newscore': (80, 16, GOLD), 'nextlevel': (60, 20, GREY), 'numberOra': (120, 16, GOLD), 'over': (120, 40, RED)},
    'image/res_selectmode': {'arrowmode': (12, 16, GOLD), 'mode': (160, 200, GREEN), 'wordmode': (100, 30, GOLD)},
    'image/res_menu': dict([('menu%d' % i, (100, 40 if i == 0 else 20, GREEN)) for i in range(5)], menuarrow=(12, 12, GOLD)),
    'image/res_secondmenu': dict((n, (100, 30, GOLD)) for n in ('wordabout', 'wordhelp', 'wordoption', 'wordscore')),
    'image/res_shop': {'numbershop': (120, 16, GOLD), 'shopback': FULL + (DARK,)},
    'image/res_standard_img': dict(
        [('847', (40, 40, GOLD)), ('848', (40, 40, RED)), ('bigbuttontishi', (200, 30, GOLD)), ('combo1', (60, 20, GOLD)),
         ('combo2', (60, 20, RED)), ('currentlevel', (40, 16, GREY)), ('daoju', (90, 30, GREY)), ('daojueff', (30, 10, GOLD)),
         ('daojukey', (44, 12, GREY)), ('effdiaoluo', (60, 60, RED)), ('effdouble', (20, 64, GOLD)), ('leftmenu', (40, 20, GREY)),
         ('life', (20, 20, RED)), ('lifeui', (40, 30, GREY)), ('numberboshu', (110, 12, GOLD)), ('numbertime', (110, 12, GOLD)),
         ('second', (12, 12, GOLD)), ('teach', FULL + (DARK,)), ('timeback', (60, 20, GREY))]
        + [('cloth%d' % i, (120, 70, GREY)) for i in (1, 2, 3)] + [('gameback%d' % i, FULL + (DARK,)) for i in (1, 2, 3, 4)]
        + [('labelnum%d' % i, (80, 12, GOLD)) for i in (1, 2, 3)] + [('tube%d' % i, (100, 40, GREEN)) for i in range(1, 7)]
        + [(n, (100, 12, GOLD)) for n in ('numbercloth', 'numbercombo1', 'numbercombo2', 'numbercrazy', 'numberscore')]),
    'sprite/res_standard_spriteimg': dict(
        [('attetion', (120, 40, RED)), ('crazybutton', (36, 36, GOLD)), ('crazyeff', (40, 200, GOLD)), ('damangguan', (160, 60, RED)),
         ('daoju', (30, 30, GREY)), ('effdouble', (40, 40, GOLD)), ('fengkuangmoshi', (160, 60, GOLD)), ('knife', (30, 30, GREY)),
         ('kuang', (36, 36, GREY)), ('label', (24, 18, GREY)), ('meinv', (60, 80, BLUE)), ('piaoliang', (80, 40, GOLD)),
         ('shopmenu', (40, 30, GREY)), ('teacharrow', (30, 30, GOLD)), ('ui_guanzi', (60, 30, GREY)), ('zi', (40, 40, GOLD))]
        + [('bigbutton%d' % i, (60, 60, RED)) for i in (2, 3)] + [('button%d' % i, (30, 30, BLUE)) for i in (1, 2, 3, 4)]
        + [(n, (80, 80, BLUE)) for n in ('daojubigtong', 'daojujianzi', 'daojupause')]
        + [(n, (40, 40, GREY)) for n in ('texiao', 'texiaodakouzi', 'texiaotiekouzi')]),
}
# Sprites that the code builds: six animations of eight one-tick steps over the whole image.
SPRITES = ['attetion', 'bigbutton2', 'bigbutton3', 'button1', 'button2', 'button3', 'button4', 'crazybutton', 'crazyeff',
           'damangguan', 'daoju', 'daojubigtong', 'daojujianzi', 'daojupause', 'effdouble', 'fengkuangmoshi', 'knife', 'kuang',
           'label', 'meinv', 'piaoliang', 'shopmenu', 'teacharrow', 'texiao', 'texiaodakouzi', 'texiaotiekouzi', 'ui_guanzi', 'zi']

def sprite(w, h):
    step = struct.pack('>6hB', 0, 0, w, h, 0, 0, 1)
    return bytes([6]) + (bytes([8]) + step * 8) * 6

for name, (w, h, c) in LOOSE.items():
    write(name + '.png', png(w, h, c))
for arc, entries in ARCHIVES.items():
    data = b''
    for name in sorted(entries):
        w, h, c = entries[name]
        body = png(w, h, c)
        data += struct.pack('>H', len(name + '.png')) + (name + '.png').encode() + struct.pack('>I', len(body)) + body
    write(arc + '.bmi', data)
sheets = ARCHIVES['sprite/res_standard_spriteimg']
for name in SPRITES:
    write('sprite/%s.sprite' % name, sprite(*sheets[name][:2]))
write('sprite/xin.sprite', sprite(20, 20))
write('sprite/xingguang.sprite', sprite(20, 20))
write('sprite/chaojijianzi.sprite', sprite(60, 60))
write('sprite/wrong.sprite', sprite(100, 40))

# output.dat: an ignored int, 20 columns, row counts (0 strings, 1 int row, 0 bytes, 0 flags), then the target scores.
TARGETS = [10, 11, 12, 13, 20, 21, 22, 30, 31, 32, 40, 41, 42, 43, 44, 45, 60, 70, 80, 90]
write('output.dat', struct.pack('>ii4b', 0, 20, 0, 1, 0, 0) + struct.pack('>20i', *TARGETS))

HELP = ('游戏帮助\r\n按数字键剪下标签上显示该数字的纽扣，剪下的纽扣落入扣桶即可得分。\r\n'
        '铁扣子用普通剪刀剪会减分，巨型纽扣需要多次点击。\r\n'
        '*键：纽扣静止，让屏幕内所有的物体静止一段时间。\r\n0键：巨型剪刀，瞬间剪下屏幕内所有纽扣。\r\n'
        '#键：大型装扣桶，扣子不会再掉出桶外。\r\n剪下南瓜头纽扣后依次输入数字锁上的数字，开启疯狂模式。\r\n'
        '左软键：菜单。右软键：商城。\r\n')
ABOUT = '游戏关于\r\n一款剪纽扣的休闲游戏。\r\n版本：1.0\r\n'
write('info/info_help.bmt', b'\xff\xfe' + HELP.encode('utf-16-le'))
write('info/info_about.bmt', b'\xff\xfe' + ABOUT.encode('utf-16-le'))

# Silent sounds: 0.1 s of 8-bit mono PCM at 8 kHz, and a MIDI file whose one track only ends.
pcm = b'\x80' * 800
wav = b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(pcm)) + pcm
for i in range(1, 6):
    write('sound/sound%d.wav' % i, wav)
write('sound/cover.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00')
