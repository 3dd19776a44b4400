CREATE TABLE IF NOT EXISTS configuration (name VARCHAR PRIMARY KEY, value VARCHAR);
CREATE TABLE IF NOT EXISTS _version (version INT);
DELETE FROM _version;
INSERT INTO _version (version) VALUES (1);
