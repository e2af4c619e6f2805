#!/bin/sh
# Puts the TeamViewer stand-ins where the code's Windows paths point on this machine, under the folder DIR:
#   user.dir = DIR/run        -> "DIR/run\TeamViewerQS.exe"
#   APPDATA  = DIR/appdata    -> "DIR/appdata\TeamViewer\TeamViewer7_Logfile.log"
#   registry = DIR/registry.properties, InstallationDirectory = DIR/install -> "DIR/install\TeamViewer.exe"
# Usage: setup.sh DIR [not-installed]   (not-installed: no registry file, as on a machine without TeamViewer)
set -e
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1/run"
dir=$(cd "$1" && pwd)
cp "$here/TeamViewerQS" "$dir/run\\TeamViewerQS.exe"
cp "$here/TeamViewer" "$dir/install\\TeamViewer.exe"
chmod +x "$dir/run\\TeamViewerQS.exe" "$dir/install\\TeamViewer.exe"
rm -f "$dir/registry.properties"
if [ "$2" != not-installed ]; then
    printf 'SOFTWARE/TeamViewer/Version7/ClientID=1\nSOFTWARE/TeamViewer/Version7/InstallationDirectory=%s\n' \
        "$dir/install" > "$dir/registry.properties"
fi
