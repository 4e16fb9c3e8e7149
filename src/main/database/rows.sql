-- Made-up reference rows: a few of each. Code blocks do not overlap, so each address has one country.

INSERT INTO Airport (Icao, Iata, Name, Location, Country, Latitude, Longitude, Altitude) VALUES
    ('EGLL', 'LHR', 'Heathrow', 'London', 'United Kingdom', 51.4706, -0.4619, 83),
    ('EHAM', 'AMS', 'Schiphol', 'Amsterdam', 'Netherlands', 52.3086, 4.7639, -11),
    ('EDDF', 'FRA', 'Frankfurt Main', 'Frankfurt', 'Germany', 50.0333, 8.5706, 364),
    ('LFPG', 'CDG', 'Charles de Gaulle', 'Paris', 'France', 49.0128, 2.5500, 392),
    ('EIDW', 'DUB', 'Dublin', 'Dublin', 'Ireland', 53.4213, -6.2701, 242),
    ('LSZH', 'ZRH', 'Zurich', 'Zurich', 'Switzerland', 47.4647, 8.5492, 1416),
    ('LEMD', 'MAD', 'Barajas', 'Madrid', 'Spain', 40.4719, -3.5626, 1998),
    ('LIRF', 'FCO', 'Fiumicino', 'Rome', 'Italy', 41.8003, 12.2389, 13),
    ('KJFK', 'JFK', 'John F Kennedy', 'New York', 'United States', 40.6398, -73.7789, 13),
    ('CYYZ', 'YYZ', 'Pearson', 'Toronto', 'Canada', 43.6772, -79.6306, 569),
    ('EGHI', '', 'Southampton Field', 'Southampton', 'United Kingdom', 50.9503, -1.3568, 44);

INSERT INTO Operator (Icao, Iata, Name) VALUES
    ('BAW', 'BA', 'Blue Albion Airways'),
    ('KLM', 'KL', 'Lowland Royal Air'),
    ('DLH', 'LH', 'Hansa Air'),
    ('AFR', 'AF', 'Air Hexagone'),
    ('EIN', 'EI', 'Emerald Air'),
    ('RCH', '', 'Reach Air Mobility');

INSERT INTO AircraftType (Icao, WakeTurbulence, Species, EngineType, Engines, Model, Manufacturer, MarkerId) VALUES
    ('A320', 'M', 'Landplane', 'Jet', '2', 'A320', 'Airbus', '$J'),
    ('A388', 'H', 'Landplane', 'Jet', '4', 'A380-800', 'Airbus', '$L'),
    ('B738', 'M', 'Landplane', 'Jet', '2', '737-800', 'Boeing', '$J'),
    ('B744', 'H', 'Landplane', 'Jet', '4', '747-400', 'Boeing', '$L'),
    ('AT76', 'M', 'Landplane', 'Turboprop', '2', 'ATR 72-600', 'ATR', '$M'),
    ('C172', 'L', 'Landplane', 'Piston', '1', '172 Skyhawk', 'Cessna', '$A'),
    ('EC35', 'L', 'Helicopter', 'Turboshaft', '2', 'EC135', 'Eurocopter', '$O'),
    ('GLID', 'L', 'Landplane', 'None', '0', 'Glider', 'Schleicher', '$G'),
    ('C17', 'H', 'Landplane', 'Jet', '4', 'C-17 Globemaster III', 'Boeing', '$T'),
    ('F16', 'M', 'Landplane', 'Jet', '1', 'F-16 Fighting Falcon', 'General Dynamics', '$X'),
    ('BALL', 'L', 'Balloon', 'None', '0', 'Hot air balloon', 'Cameron', NULL);

INSERT INTO CodeBlock (BitMask, SignificantBitMask, Country, IsMilitary) VALUES
    (10485760, 15728640, 'United States', 0),   -- A00000/F00000
    (12582912, 16515072, 'Canada', 0),          -- C00000/FC0000
    (4194304, 16646144, 'United Kingdom', 0),   -- 400000/FE0000
    (4440064, 16773120, 'United Kingdom', 1),   -- 43C000/FFF000
    (3932160, 16515072, 'Germany', 0),          -- 3C0000/FC0000
    (3670016, 16515072, 'France', 0),           -- 380000/FC0000
    (4718592, 16744448, 'Netherlands', 0),      -- 480000/FF8000
    (5021696, 16773120, 'Ireland', 0),          -- 4CA000/FFF000
    (4915200, 16744448, 'Switzerland', 0),      -- 4B0000/FF8000
    (3407872, 16515072, 'Spain', 0),            -- 340000/FC0000
    (3145728, 16515072, 'Italy', 0);            -- 300000/FC0000
