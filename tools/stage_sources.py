#!/usr/bin/env python3
"""Copies src/main/java to target/staged-src, leaving out the files named in the pom's
staging.exclude (paths under src/main/java, comma-separated) until they compile.

usage: stage_sources.py <basedir> <excludes>
"""
import os, shutil, sys

# Maven reads "$$" in the pom as "$", so names are compared with "$$" folded to "$".
base, excludes = sys.argv[1], {e.strip().replace('$$', '$') for e in sys.argv[2].split(',') if e.strip()}
src = os.path.join(base, 'src', 'main', 'java')
dst = os.path.join(base, 'target', 'staged-src')
shutil.rmtree(dst, ignore_errors=True)
for root, _, files in os.walk(src):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), src)
        if rel.replace('$$', '$') not in excludes:
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(src, rel), os.path.join(dst, rel))
