#!/bin/sh
# Usage: build-tools/check-ids.sh MODULE_DIR  (after aapt ran)
# Fails when a numeric resource id used in MODULE_DIR/src/main/java (hex 0x7f...... or decimal 21xxxxxxxx)
# is missing from MODULE_DIR/target/resources.ap_.
m=${1:-.}
used=$( { grep -rhoE '0x7[fF][0-9a-fA-F]{6}' "$m/src/main/java" | tr 'A-F' 'a-f';
          grep -rhoE '\b21[0-9]{8}\b' "$m/src/main/java" | awk '$1 >= 2130706432 && $1 <= 2147483647 { printf "0x%08x\n", $1 }'; } | sort -u)
have=$(aapt dump resources "$m/target/resources.ap_" | grep -oE 'spec resource 0x7f[0-9a-f]{6}' | awk '{print $3}' | sort -u)
missing=$(printf '%s\n' "$used" | grep . | grep -vxF "$have")
[ -z "$missing" ] && { echo "all $(printf '%s\n' "$used" | grep -c .) numeric resource ids resolve"; exit 0; }
echo "missing from resources.ap_:"; printf '%s\n' "$missing"; exit 1
