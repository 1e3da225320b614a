#!/usr/bin/env python3
"""Builds the project pack that ProjectPack reads from the files of one folder.

Usage: python3 pack/build_pack.py pack/safari src/main/assets/safari.pln

Layout: int32 LE entry count, int32 LE data offset, then per entry a 128-byte UTF-8 name,
int64 LE offset (from the end of the index) and int64 LE size, then the data.
"""
import os
import struct
import sys


def main(folder, out):
    names = sorted(os.listdir(folder))
    blobs = [open(os.path.join(folder, n), "rb").read() for n in names]
    index, offset = b"", 0
    for name, blob in zip(names, blobs):
        index += name.encode("utf-8").ljust(128, b"\0") + struct.pack("<qq", offset, len(blob))
        offset += len(blob)
    with open(out, "wb") as f:
        f.write(struct.pack("<ii", len(names), 8 + len(index)) + index + b"".join(blobs))


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
