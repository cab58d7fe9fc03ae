-- TrafficObjects core schema, loaded afresh (run as a PostgreSQL superuser, database postgres).
-- trafficobjects_core holds what the client reads and writes, and the table catalogue and
-- table update log that TO_Server keeps; trafficobjects_tables holds the source tables.
drop schema if exists trafficobjects_core cascade;
drop schema if exists trafficobjects_tables cascade;

do $$
begin
  if not exists (select from pg_roles where rolname = 'to') then
    create role "to" login password 'to';
  end if;
end
$$;

create schema trafficobjects_core authorization "to";
create schema trafficobjects_tables authorization "to";
set role "to";

create table trafficobjects_core.users (
  user_name  text primary key,
  user_views text
);

create table trafficobjects_core.views (
  view_id           bigint primary key,
  view_name         text,
  view_owner_name   text,
  position          integer,
  number_of_columns integer
);

create table trafficobjects_core.charts (
  chart_id               bigint primary key,
  view_id                bigint,
  chart_name             text,
  chart_owner_name       text,
  time_granularity       integer,
  show_as_percentage     integer,
  history_overlay_millis bigint,
  position               integer,
  timespan               bigint
);

create table trafficobjects_core.series (
  series_id         bigint,
  series_name       text,
  series_owner_name text,
  table_name        text
);

create table trafficobjects_core.series_dimensions (
  series_id       bigint,
  dimension_name  text,
  dimension_value text
);

create table trafficobjects_core.series_measures (
  series_measure_id bigint,
  chart_id          bigint,
  series_id         bigint,
  measure_name      text,
  measure_function  text,
  color             integer,
  group_number      integer,
  visible           integer
);

create table trafficobjects_core.chart_series (
  chart_id  bigint,
  series_id bigint
);

-- table catalogue: column_role DIMENSION or MEASURE, data_type a TO_Column.ColumnDataType name
create table trafficobjects_core.tables (
  table_name       text primary key,
  time_column_name text
);

create table trafficobjects_core.table_columns (
  table_name  text,
  column_name text,
  column_role text,
  data_type   text,
  primary key (table_name, column_name)
);

-- each load of a source table: when, and the time range of the rows it changed
create table trafficobjects_core.table_update_log (
  table_name  text,
  update_time timestamptz,
  start_time  timestamptz,
  end_time    timestamptz
);
