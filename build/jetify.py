#!/usr/bin/env python3
"""Points the classes of an old AAR (built on the Android support library) at AndroidX, as
Android's Gradle plugin does with jetifier: rewrites the class names in each class file's constant
pool, in place. Usage: jetify.py classes.jar"""
import struct
import sys
import zipfile

# support-library packages that the AARs on the class path use, and their AndroidX packages
MOVES = [
    (b'android/support/v7/widget/', b'androidx/appcompat/widget/'),
    (b'android/support/annotation/', b'androidx/annotation/'),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4,
         18: 4, 19: 2, 20: 2}


def rewrite(data):
    count = struct.unpack('>H', data[8:10])[0]
    out = [data[:10]]
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in MOVES:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            size = SIZES[tag]
            out.append(data[pos:pos + 1 + size])
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(data[pos:])
    return b''.join(out)


def main(path):
    with zipfile.ZipFile(path) as jar:
        entries = [(info, jar.read(info)) for info in jar.infolist()]
    if not any(old in data for _, data in entries for old, _ in MOVES):
        return
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as jar:
        for info, data in entries:
            if info.filename.endswith('.class'):
                data = rewrite(data)
            jar.writestr(info, data)


if __name__ == '__main__':
    main(sys.argv[1])
