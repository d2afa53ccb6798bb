-- Schema of the app database "pdszeit" (data.Database, a SQLiteAssetHelper at version 4).
-- build/aapt.sh makes the asset databases/pdszeit from this file with sqlite3.
-- Dates are epoch milliseconds, enums their ids, booleans 0/1. Server ids are plain text, not
-- foreign keys; mapping rows, images and channels go with their parent row (ON DELETE CASCADE).
PRAGMA user_version = 4;

CREATE TABLE projects (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	serverId TEXT,
	lastModified INTEGER,
	lastUsed INTEGER,
	refType TEXT,
	type INTEGER DEFAULT 2,
	number TEXT,
	title TEXT,
	projectNumber TEXT,
	state TEXT,
	addressLatitude REAL,
	addressLongitude REAL,
	addressLatSin REAL,
	addressLongSin REAL,
	addressLatCos REAL,
	addressLongCos REAL,
	addressRadius INTEGER,
	addressName TEXT,
	addressStreet TEXT,
	addressCity TEXT,
	addressZip TEXT,
	isPermanent INTEGER
);
CREATE INDEX projects_serverId ON projects (serverId);

CREATE TABLE contacts (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT,
	projectServerId TEXT,
	type INTEGER DEFAULT 2,
	addressCity TEXT,
	addressStreet TEXT,
	addressZip TEXT,
	addressLongitude REAL,
	addressLatitude REAL,
	addressRadius INTEGER
);

CREATE TABLE comchannels (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	contactId INTEGER REFERENCES contacts (_id) ON DELETE CASCADE,
	data TEXT DEFAULT '',
	descp TEXT DEFAULT '',
	type INTEGER DEFAULT 0,
	category INTEGER DEFAULT 2
);

CREATE TABLE employees (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	serverId TEXT,
	personnelNumber TEXT,
	firstname TEXT,
	lastname TEXT
);
CREATE INDEX employees_serverId ON employees (serverId);

CREATE TABLE gangs (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	title TEXT
);

CREATE TABLE reporttexts (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	serverId TEXT DEFAULT '',
	title TEXT DEFAULT '',
	type INTEGER DEFAULT 2
);
CREATE INDEX reporttexts_serverId ON reporttexts (serverId);

CREATE TABLE reports (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	projectServerId TEXT,
	reportTextServerId TEXT,
	syncState INTEGER DEFAULT 1,
	date INTEGER,
	manuallyRecorded INTEGER DEFAULT 0,
	isNFC INTEGER,
	nfcEmployeeServerId TEXT,
	nfcProjectServerId TEXT,
	nfcReportTextServerId TEXT,
	nfcProjectType INTEGER DEFAULT 4,
	driverId INTEGER,
	latitiude REAL,
	longitude REAL,
	accuracy INTEGER,
	notes TEXT
);

CREATE TABLE employees_gangs_mapping (
	employeeId INTEGER NOT NULL REFERENCES employees (_id) ON DELETE CASCADE,
	gangId INTEGER NOT NULL REFERENCES gangs (_id) ON DELETE CASCADE,
	PRIMARY KEY (employeeId, gangId)
);

CREATE TABLE employees_reports_mapping (
	employeeId INTEGER NOT NULL REFERENCES employees (_id) ON DELETE CASCADE,
	reportId INTEGER NOT NULL REFERENCES reports (_id) ON DELETE CASCADE,
	PRIMARY KEY (employeeId, reportId)
);

CREATE TABLE images (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	reportId INTEGER REFERENCES reports (_id) ON DELETE CASCADE,
	date INTEGER,
	caption TEXT DEFAULT ''
);

CREATE TABLE loggedreports (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	reportType INTEGER DEFAULT 2,
	latitude REAL,
	longitude REAL,
	date INTEGER,
	projectServerId TEXT,
	projectNumber TEXT,
	notes TEXT,
	reportId INTEGER,
	projectTitle TEXT,
	projectType INTEGER DEFAULT 2,
	reportText TEXT,
	employeeCount INTEGER,
	employees TEXT
);

CREATE TABLE notifications (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	locationBased INTEGER,
	timeBased INTEGER,
	projectServerId TEXT,
	reportTextServerId TEXT,
	begin INTEGER,
	end INTEGER,
	customAddressDisplay TEXT,
	longitude REAL,
	latitude REAL
);

CREATE VIEW employees_by_report AS
	SELECT e.*, m.reportId FROM employees e JOIN employees_reports_mapping m ON m.employeeId = e._id;

CREATE VIEW employees_by_gang AS
	SELECT e.*, m.gangId FROM employees e JOIN employees_gangs_mapping m ON m.employeeId = e._id;

CREATE VIEW gangs_by_employee AS
	SELECT g.*, m.employeeId FROM gangs g JOIN employees_gangs_mapping m ON m.gangId = g._id;

CREATE VIEW reports_by_employee AS
	SELECT r.*, m.employeeId FROM reports r JOIN employees_reports_mapping m ON m.reportId = r._id;

CREATE VIEW notificationsWithMetaData AS
	SELECT n.*, p.title AS projectTitle, p.addressName AS projectAddressName,
		p.addressStreet AS projectAddressStreet, p.addressCity AS projectAddressCity,
		t.title AS reportTextTitle, t.type AS reportTextType
	FROM notifications n
	LEFT JOIN projects p ON p.serverId = n.projectServerId
	LEFT JOIN reporttexts t ON t.serverId = n.reportTextServerId;
