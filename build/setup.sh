#!/usr/bin/env bash
# Installs the Debian packages that the build needs, where they are missing: Debian's aapt and
# the framework resources it links against, unzip for the AARs, and Maven.
set -euo pipefail
missing=()
for package in aapt android-framework-res unzip maven; do
    dpkg -s "$package" >/dev/null 2>&1 || missing+=("$package")
done
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update
    apt-get install -y "${missing[@]}"
fi
