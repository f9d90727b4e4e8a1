#!/bin/sh
# Installed to /opt/zalriTia/DeviceManager. Usage: .AppLauncher.sh USER APPLICATION
# Starts the application (or opens the file with its desktop program) as USER, without waiting.
user=$1
if [ -f "$2" ] && [ -x "$2" ]; then set -- "$2"; else set -- xdg-open "$2"; fi
if [ -z "$user" ] || [ "$user" = "$(id -un)" ]; then
	"$@" >/dev/null 2>&1 &
else
	su "$user" -c 'exec "$0" "$@"' "$@" >/dev/null 2>&1 &
fi
