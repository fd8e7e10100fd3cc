#!/usr/bin/env bash
# The start: the stand-in server on 127.0.0.1, then the app's launcher activity under Robolectric pointing at it.
# Actions, one a line, from the file given or from standard input: tap ID|TEXT, longtap ID|TEXT, type ID TEXT,
# pick ID POSITION, back, turn, shot FILE.png, file PATH (the gallery's answer). It ends at the end of the input.
# Maven options after the file ('' for standard input) are handed on, e.g. -Dstandin.dados=DIR (the stand-in's data).
# standard input is handed on as fd 3, which Maven leaves alone, and read by the app's host through /proc
if [ -n "${1:-}" ]; then entrada=$(realpath "$1"); else exec 3<&0 0</dev/null; entrada=/proc/$$/fd/3; fi
[ $# -gt 0 ] && shift
cd "$(dirname "$0")/.."
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dentrada="$entrada" "$@"
