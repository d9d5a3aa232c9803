#!/bin/sh
# Stand-in for BG Tool, the program that talks to Blue Gecko modules and SoCs over their serial
# port; it is outside code and not available here. Laid out as <installation>/bgtool/run_bgtool.sh,
# where the BG Tool tile (com.pelnelio.studio.legacy.bgtool) looks for it on Linux.
# It appends the arguments it was started with to bgtool.log beside it (or to the file $BGTOOL_LOG
# names): a line "--- <date and time>" that starts the run, then one line per argument. Exit value 0.
LOG=${BGTOOL_LOG:-"$(dirname "$0")/bgtool.log"}
{
	echo "--- $(date '+%Y-%m-%d %H:%M:%S')"
	for arg in "$@"; do
		printf '%s\n' "$arg"
	done
} >> "$LOG"
