-- Zone polygons (database/CoordinatesAdapter), copied from the assets on first use and replaced by
-- the operator's zone map (getZoneGPSURL). One OBJECTID a polygon, its points in descending ORDERVAL order.
PRAGMA user_version = 5;
CREATE TABLE metadata (version VARCHAR);
INSERT INTO metadata VALUES ('5');
CREATE TABLE COORDINATES (OBJECTID INTEGER, ZONEID INTEGER, LONGITUDE REAL, LATITUDE REAL, ORDERVAL INTEGER);
