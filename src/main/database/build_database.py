#!/usr/bin/env python3
"""Builds the PPDatabase asset: runs schema.sql and rows.sql into a new SQLite file stamped with
version 14 and zips it as <target dir>/PPDatabase.zip, the single entry AssetDatabaseHelper extracts.

Usage: python3 build_database.py <target dir>
"""
import os
import sqlite3
import sys
import tempfile
import zipfile

VERSION = 14
NAME = "PPDatabase"

here = os.path.dirname(os.path.abspath(__file__))
target = sys.argv[1]
os.makedirs(target, exist_ok=True)
with tempfile.TemporaryDirectory() as tmp:
    path = os.path.join(tmp, NAME)
    db = sqlite3.connect(path)
    for script in ("schema.sql", "rows.sql"):
        with open(os.path.join(here, script), encoding="utf-8") as f:
            db.executescript(f.read())
    db.execute("PRAGMA user_version = %d" % VERSION)
    db.commit()
    db.close()
    with zipfile.ZipFile(os.path.join(target, NAME + ".zip"), "w", zipfile.ZIP_DEFLATED) as z:
        z.write(path, NAME)
