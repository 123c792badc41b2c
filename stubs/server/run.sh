#!/bin/sh
# Starts or stops the stand-in server (server.py) in the background: run.sh start|stop
# A started server also ends by itself when the process that ran "start" ends (the Maven build, CI's script).
# Log (SMS codes, logins, writes, tracker events): run/server.log; pid: run/server.pid.
cd "$(dirname "$0")"
mkdir -p run
addr=$(awk '{print $1; exit}' hosts)
up() {
  python3 -c "import socket,ssl; ssl.create_default_context(cafile='cert.pem').wrap_socket(socket.create_connection(('$addr', 443), 1), server_hostname='api.streaming.example').close()" 2>/dev/null
}
case "$1" in
  start)
    if up; then echo "stand-in server already serving on $addr:443"; exit 0; fi
    python3 -u server.py "$PPID" < /dev/null >> run/server.log 2>&1 &
    echo $! > run/server.pid
    for i in $(seq 50); do
      if up; then echo "stand-in server up (pid $(cat run/server.pid)), log $(pwd)/run/server.log"; exit 0; fi
      kill -0 "$(cat run/server.pid)" 2>/dev/null || break
      sleep 0.2
    done
    echo "stand-in server did not start:"; tail -5 run/server.log; rm -f run/server.pid; exit 1 ;;
  stop)
    if [ -f run/server.pid ]; then kill "$(cat run/server.pid)" 2>/dev/null; rm -f run/server.pid; fi ;;
  *) echo "usage: $0 start|stop"; exit 2 ;;
esac
