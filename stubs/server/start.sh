#!/usr/bin/env bash
# Stand-in: starts the stand-in Paper server for a Minecraft version, with the NatureRevive jar in <dir>/plugins.
# With --folia it is a Folia server: Folia's marker class is on the class path and the Bukkit scheduler refuses tasks.
# Usage: start.sh <minecraft-version> [--griefprevention] [--folia] [--dir <server dir>] [--seed <long>] [--legacy-radius <chunks>]
set -euo pipefail
root="$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)"
if [ $# -lt 1 ]; then
    echo "usage: $0 <minecraft-version> [--griefprevention] [--folia] [--dir <server dir>] [--seed <long>] [--legacy-radius <chunks>]" >&2
    exit 2
fi
version=$1
shift
case $version in
    1.17 | 1.17.* | 1.18 | 1.18.1) group=v1_17 ;;
    1.18.2) group=v1_18_2 ;;
    1.21.5) group=v1_21_5 ;;
    1.21.7) group=v1_21_7 ;;
    1.21.9) group=v1_21_9 ;;
    *) group=v1_19 ;;
esac

dir="$root/run"
griefprevention=false
folia=false
options=()
while [ $# -gt 0 ]; do
    case $1 in
        --griefprevention) griefprevention=true; shift ;;
        --folia) folia=true; shift ;;
        --dir) dir=$2; shift 2 ;;
        *) options+=("$1"); shift ;;
    esac
done
mkdir -p "$dir/plugins"
dir="$(cd "$dir" && pwd)"

copy() {
    if [ -f "$1" ]; then cp "$1" "$dir/plugins/"; else echo "start.sh: $1 not found" >&2; fi
}
copy "$root/spigot/target/NatureRevive.jar"
if $griefprevention; then
    copy "$root/stubs/griefprevention/target/GriefPrevention.jar"
else
    rm -f "$dir/plugins/GriefPrevention.jar"
fi

if [ -n "${JAVA_HOME:-}" ]; then
    java="$JAVA_HOME/bin/java"
else
    java=java
    for jdk in /usr/lib/jvm/temurin-25-jdk-*; do
        if [ -x "$jdk/bin/java" ]; then java="$jdk/bin/java"; fi
    done
fi

classpath="$root/stubs/server/target/standin-server.jar:$root/stubs/mc/$group/target/standin-mc-$group-1.0.0.jar"
if $folia; then classpath="$classpath:$root/stubs/folia/target/standin-folia.jar"; fi
cd "$dir"
exec "$java" -cp "$classpath" standin.server.StandinServer --mc "$version" --dir "$dir" "${options[@]}"
