-- The app's own database, copied from the assets on first use (database/*Adapter). Tables are
-- empty: cities, zones, owners and payment data come from the operator's update.
PRAGMA user_version = 5;
CREATE TABLE metadata (version VARCHAR);
INSERT INTO metadata VALUES ('5');
CREATE TABLE parking_cities (city_id VARCHAR primary key, pay_type INTEGER default 1, city_name VARCHAR);
CREATE TABLE zones (id VARCHAR primary key, parent_id VARCHAR, zone_name VARCHAR, subname VARCHAR, price VARCHAR, startTime VARCHAR, endTime VARCHAR, workDays VARCHAR, payInterval VARCHAR, order_id INTEGER, color VARCHAR, description BLOB,city_id VARCHAR,street_type_id VARCHAR,short_number VARCHAR,start_sms_body VARCHAR,stop_sms_body VARCHAR,owner_id VARCHAR);
CREATE TABLE owners (id VARCHAR primary key, name VARCHAR);
CREATE TABLE numbers (id integer primary key autoincrement, plate_number VARCHAR, active integer default 0, auto_payment integer default 0, last_use_time long);
CREATE TABLE payments (id TEXT primary key, title TEXT, paymentTypeId TEXT);
CREATE TABLE payment_types (id TEXT primary key, title TEXT);
CREATE TABLE parking_history (transaction_id VARCHAR primary key, zone_name VARCHAR, city_name VARCHAR, zone_color VARCHAR, plate_number VARCHAR, parking_start INTEGER, parking_stop INTEGER, parking_duration VARCHAR, parking_price VARCHAR, parking_type VARCHAR, parking_latitude VARCHAR, parking_longitude VARCHAR, parking_status VARCHAR);
CREATE TABLE transactions (id VARCHAR primary key, lat VARCHAR, lon VARCHAR, parking_time VARCHAR, start_time VARCHAR, status VARCHAR, auto_number VARCHAR, next_pay VARCHAR, zoneId VARCHAR, sms VARCHAR, parking_cost VARCHAR, stop_time VARCHAR, active VARCHAR, is_last VARCHAR,transaction_type VARCHAR,owner_id VARCHAR,payment_status INTEGER);
