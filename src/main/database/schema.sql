-- PPDatabase, version 14: the planes the feed brings and the reference tables the screens read.
-- MarkerInfoView and TableInfoView are made by AssetDatabaseHelper when the database opens.

CREATE TABLE Planes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    icao TEXT NOT NULL UNIQUE,
    icaoint INTEGER NOT NULL DEFAULT 0,
    time INTEGER NOT NULL DEFAULT 0,
    latitude REAL NOT NULL DEFAULT 0,
    longitude REAL NOT NULL DEFAULT 0,
    heading REAL NOT NULL DEFAULT 0,
    speed REAL NOT NULL DEFAULT 0,
    altitude REAL NOT NULL DEFAULT 0,
    vspeed INTEGER NOT NULL DEFAULT 0,
    flightno TEXT NOT NULL DEFAULT '',
    registration TEXT NOT NULL DEFAULT '',
    type TEXT NOT NULL DEFAULT '',
    route TEXT NOT NULL DEFAULT '',
    squawk INTEGER NOT NULL DEFAULT 0,
    origin INTEGER NOT NULL DEFAULT 0,
    sharers TEXT NOT NULL DEFAULT '',
    sharevod INTEGER NOT NULL DEFAULT 0,
    displayed INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE Airport (
    AirportId INTEGER PRIMARY KEY,
    Icao TEXT NOT NULL DEFAULT '',
    Iata TEXT NOT NULL DEFAULT '',
    Name TEXT NOT NULL DEFAULT '',
    Location TEXT NOT NULL DEFAULT '',
    Country TEXT NOT NULL DEFAULT '',
    Latitude REAL NOT NULL,
    Longitude REAL NOT NULL,
    Altitude INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX AirportIcao ON Airport (Icao);
CREATE INDEX AirportIata ON Airport (Iata);

CREATE TABLE Operator (
    OperatorId INTEGER PRIMARY KEY,
    Icao TEXT NOT NULL DEFAULT '',
    Iata TEXT NOT NULL DEFAULT '',
    Name TEXT NOT NULL DEFAULT ''
);
CREATE INDEX OperatorIcao ON Operator (Icao);

CREATE TABLE AircraftType (
    AircraftTypeId INTEGER PRIMARY KEY,
    Icao TEXT NOT NULL,
    WakeTurbulence TEXT NOT NULL DEFAULT '',
    Species TEXT NOT NULL DEFAULT '',
    EngineType TEXT NOT NULL DEFAULT '',
    Engines TEXT NOT NULL DEFAULT '',
    Model TEXT NOT NULL DEFAULT '',
    Manufacturer TEXT NOT NULL DEFAULT '',
    MarkerId TEXT
);
CREATE INDEX AircraftTypeIcao ON AircraftType (Icao);

-- ICAO 24-bit address blocks: an address belongs to a block when (address & SignificantBitMask) = BitMask.
CREATE TABLE CodeBlock (
    CodeBlockId INTEGER PRIMARY KEY,
    BitMask INTEGER NOT NULL,
    SignificantBitMask INTEGER NOT NULL,
    Country TEXT NOT NULL,
    IsMilitary INTEGER NOT NULL DEFAULT 0
);

CREATE VIEW CodeBlockView AS
    SELECT BitMask, SignificantBitMask, Country, IsMilitary FROM CodeBlock;

CREATE VIEW AirportInfoView AS
    SELECT AirportId AS _id, AirportId, Icao, Iata, Name, Location, Country, Latitude, Longitude, Altitude
    FROM Airport;

CREATE VIEW AircraftTypeView AS
    SELECT AircraftTypeId, Icao, WakeTurbulence, Species, EngineType, Engines, Model, Manufacturer, MarkerId
    FROM AircraftType;
