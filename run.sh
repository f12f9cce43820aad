#!/usr/bin/env bash
# Starts a program of the project under Robolectric, which plays the Android device here:
#   bash run.sh chat [NAME]   the chat app (ChatConsole); CHAT_HOST=host:port, default 127.0.0.1:8080
#   bash run.sh nlu TEXT      the NLU SDK's example (NLUExample)
set -e
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
case "$1" in
  chat) main=com.jalvevia.android.ui.activity.ChatConsole ;;
  nlu) main=com.huawei.hiai.nlu.sdk.NLUExample ;;
  *) echo "usage: bash run.sh chat [NAME] | nlu TEXT" >&2; exit 2 ;;
esac
shift
exec java -Drobolectric.usePreinstrumentedJars=false -Xbootclasspath/a:target/boot \
  -Dchat.host="${CHAT_HOST:-127.0.0.1:8080}" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" "$main" "$@"
