#!/usr/bin/env python3
"""Builds the offline timetable database from timetable.txt (the stand-in server's timetable):
table train(train_id, train_number, sub_train_number, station_num, to_station_name, from_time,
to_time, day, km), one row a stop; a train marked v<N> goes only into the databases of version N
and later (the version is the _v<N> in the file's name). Usage: make_offline_db.py <out.db> [<out.db> ...]"""
import os, re, sqlite3, sys

here = os.path.dirname(os.path.abspath(__file__))
trains = []
for line in open(os.path.join(here, 'timetable.txt'), encoding='utf-8'):
    line = line.strip()
    if not line or line.startswith('#') or line.startswith('station ') or line.startswith('price ') or line.startswith('presale '):
        continue
    if line.startswith('train '):
        f = line.split()
        trains.append((f[1], [], int(f[2][1:]) if len(f) > 2 else 0))
    else:
        name, arr, dep, day, km = line.split()
        trains[-1][1].append((name, arr, dep, int(day), int(km)))

for out in sys.argv[1:]:
    version = int(re.search(r'_v(\d+)\.db$', out).group(1))
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    db.execute('create table train (train_id integer, train_number text, sub_train_number text, '
               'station_num integer, to_station_name text, from_time text, to_time text, day integer, km integer)')
    for tid, (number, stops, since) in enumerate(trains, 1):
        if since > version:
            continue
        for num, (name, arr, dep, day, km) in enumerate(stops, 1):
            arr = dep if arr == '-' else arr
            dep = arr if dep == '-' else dep
            db.execute('insert into train values (?,?,?,?,?,?,?,?,?)', (tid, number, number, num, name, dep, arr, day, km))
    db.commit()
    db.execute('vacuum')
    db.close()
