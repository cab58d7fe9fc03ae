-- Stand-in for TO_Server, the product's server program (not part of this repository): the users,
-- one source table with rows every minute over the last three days, computed from now() at load
-- time, its catalogue rows and an update-log row. Runs as the role "to" after db/schema.sql.
delete from trafficobjects_core.users;
delete from trafficobjects_core.tables;
delete from trafficobjects_core.table_columns;
delete from trafficobjects_core.table_update_log;
drop table if exists trafficobjects_tables.traffic;

insert into trafficobjects_core.users (user_name, user_views) values
  ('to_root', 'to_root'),
  ('alice',   'alice,bob'),
  ('bob',     'bob');

create table trafficobjects_tables.traffic (
  measure_time timestamptz,
  region       text,
  link         integer,
  volume       double precision,
  speed        double precision
);

insert into trafficobjects_tables.traffic
select t, region, link,
       (link * 100 + extract(hour from t) * 10 + extract(minute from t) + extract(day from t)::integer % 3 * 200
        + case region when 'north' then 0 else 1000 end)::double precision,
       (40 + link * 5 + extract(minute from t)::integer % 7)::double precision
from generate_series(date_trunc('minute', now()) - interval '3 days', date_trunc('minute', now()), interval '1 minute') as t,
     (values ('north'), ('south')) as regions(region),
     generate_series(1, 3) as link;

insert into trafficobjects_core.tables (table_name, time_column_name) values ('traffic', 'measure_time');

insert into trafficobjects_core.table_columns (table_name, column_name, column_role, data_type) values
  ('traffic', 'region', 'DIMENSION', 'TEXT'),
  ('traffic', 'link',   'DIMENSION', 'INTEGER'),
  ('traffic', 'volume', 'MEASURE',   'DOUBLE'),
  ('traffic', 'speed',  'MEASURE',   'DOUBLE');

insert into trafficobjects_core.table_update_log (table_name, update_time, start_time, end_time)
select 'traffic', now(), min(measure_time), max(measure_time) from trafficobjects_tables.traffic;
