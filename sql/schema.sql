-- The database of the services, the daemon and the tools.
-- psql -h localhost -U postgres -d DATABASE -f sql/schema.sql

CREATE TABLE conf (name text, value text);
CREATE TABLE slavereplicationprofile (replicationtype text PRIMARY KEY, done timestamptz);

CREATE SCHEMA sensor;
CREATE TABLE sensor.combined (id text PRIMARY KEY, passwd text, working boolean,
  ownername text, ownermailaddress text);
CREATE TABLE sensor.element (id text PRIMARY KEY, combined_id text, working boolean);

CREATE SCHEMA profile;
CREATE TABLE profile.combined_archive (id text, created timestamptz, expired timestamptz,
  latitude double precision, longitude double precision, attrs text);
CREATE TABLE profile.element_archive (id text, created timestamptz, expired timestamptz,
  sensortype text, attrs text);
CREATE VIEW profile.combined AS SELECT * FROM profile.combined_archive WHERE expired IS NULL;
CREATE VIEW profile.element AS SELECT * FROM profile.element_archive WHERE expired IS NULL;
CREATE TABLE profile.schema (name text, type text, class text, value text,
  multilanguage boolean, description text, visibility text);
CREATE TABLE profile.locale (name text, language_code text);

CREATE SCHEMA raw;
CREATE TABLE raw.latest (id text PRIMARY KEY, time timestamptz, attrs text, value numeric,
  svalue text);
CREATE TABLE raw.archive (id text, time timestamptz, attrs text, value numeric, svalue text);
CREATE INDEX ON raw.archive (id, time);

CREATE SCHEMA aggregation;
CREATE TABLE aggregation.work (id text, time timestamptz, attrs text, value numeric,
  svalue text);
CREATE TABLE aggregation.hour (id text, time timestamptz, aggregationtype text, attrs text,
  value numeric, svalue text);
CREATE TABLE aggregation.day (LIKE aggregation.hour);
CREATE TABLE aggregation.month (LIKE aggregation.hour);
CREATE INDEX ON aggregation.hour (id, time);
CREATE INDEX ON aggregation.day (id, time);
CREATE INDEX ON aggregation.month (id, time);

CREATE SCHEMA admin;
CREATE TABLE admin.conf (name text, value text);
CREATE TABLE admin.locale (name text, language_code text);
CREATE TABLE admin.neighbor (name text, type text, server text);
CREATE TABLE admin.schema (name text, type text, class text, value text,
  multilanguage boolean, description text, visibility text, delegate text);
CREATE TABLE admin.combined (id text PRIMARY KEY, site text, updated timestamptz);
CREATE TABLE admin.element (id text PRIMARY KEY,
  combined_id text REFERENCES admin.combined ON DELETE CASCADE);
CREATE TABLE admin.combined_index (id text REFERENCES admin.combined ON DELETE CASCADE,
  name text, svalue text, fvalue double precision, ivalue bigint, tvalue timestamptz);
CREATE TABLE admin.element_index (id text REFERENCES admin.element ON DELETE CASCADE,
  name text, svalue text, fvalue double precision, ivalue bigint, tvalue timestamptz);
