-- STUB: sample data for the stand-in ERP database (see schema.sql); not real ERP data.
-- Loaded by stubs/start.sh after schema.sql. Dates are relative to CURDATE() so the app's
-- "today" queries (expedition of today, receivables, last year's history) always find rows.
--
-- Main representative: 1 (routes 1 and 2, clients 101..104; 106 is inactive).
-- Representative 2 has route 3 / client 105, which rep 1 must NOT see.

SET NAMES utf8mb4;

INSERT INTO OPERARIS1 (OPE1_OPERARI, OPE1_NOMCOGNOMS, OPE1_REPRESENTANT) VALUES
  (1, 'Jordi Puig Serra', 'S'),
  (2, 'Marta Vila Roca',  'S'),
  (3, 'Pere Mas Font',    'N');   -- warehouse, not a representative

INSERT INTO RUTES (RUTA_RUTA, RUTA_DESCRIPCIO) VALUES
  (1, 'Ruta Manresa'),
  (2, 'Ruta Bages Nord'),
  (3, 'Ruta Solsonès');

INSERT INTO RUTESREPRESENTANTS (RURE_REPRESENTANT, RURE_RUTA) VALUES
  (1, 1), (1, 2), (2, 3);

INSERT INTO PROVINCIES (PROV_PROVINCIA, PROV_DESCRIPCIO) VALUES
  (8, 'Barcelona'), (17, 'Girona'), (25, 'Lleida'), (43, 'Tarragona');

INSERT INTO FORMESPAGAMENT (FOPA_FORMAPAGAMENT, FOPA_DESCRIPCIO) VALUES
  (1, 'Comptat'), (2, 'Rebut a 30 dies'), (3, 'Transferència');

INSERT INTO CLIENTS (CLIE_CLIENT, CLIE_NOMFISCAL, CLIE_NOMCOMERCIAL, CLIE_ADRECA, CLIE_CODIPOSTAL,
    CLIE_POBLACIO, CLIE_PROVINCIA, CLIE_NIF, CLIE_RUTA, CLIE_ORDREREPARTIMENT, CLIE_ACTIU,
    CLIE_DATAALTA, CLIE_DATABAIXA, CLIE_FORMAPAGAMENT, CLIE_FORMAPAGAMENTB, CLIE_TIPUSIVA,
    CLIE_RECARREC, CLIE_DTEPP, CLIE_DTEC, CLIE_TARIFA1, CLIE_TARIFA2, CLIE_IDIOMA,
    CLIE_TIPUSFACTURACIO, CLIE_ACTUALITZARCOMPTABILITAT, CLIE_VACANCESTIPUS,
    CLIE_VACANCESPERCEN, CLIE_CODICOMPTE, CLIE_OBSERVACIONS) VALUES
  (101, 'BAR MONTSERRAT SL', 'Bar Montserrat', 'C/ Major, 12', '08240', 'Manresa', 8, 'B61234567',
        1, 10, 'S', '2019-03-01', NULL, 1, 1, 'S', 'N', 0.00, 0.00, '1', '', 'CAT', 'A', 'S', 'N', 0.00, '43000101', NULL),
  (102, 'HOSTAL DEL PONT SCP', 'Hostal del Pont', 'Ctra. de Vic, 45', '08243', 'Manresa', 8, 'J62345678',
        1, 20, 'S', '2020-06-15', NULL, 2, 1, 'S', 'N', 2.00, 0.00, '2', 'HOSTAL', 'CAS', 'A', 'S', 'N', 0.00, '43000102', 'Descarregar per la porta del pati'),
  (103, 'ANNA SOLER PUIG', 'Fruites l''Anna', 'Pl. de l''Església, 3', '08260', 'Súria', 8, '39345678K',
        2, 10, 'S', '2021-01-10', NULL, 1, 1, 'S', 'S', 0.00, 0.00, '1', '', 'CAT', 'A', 'S', 'N', 0.00, '43000103', NULL),
  (104, 'RESTAURANT CAN PEP SL', 'Can Pep', 'C/ del Riu, 7', '08250', 'Sant Joan de Vilatorrada', 8, 'B63456789',
        2, 20, 'S', '2022-09-01', CURDATE() + INTERVAL 60 DAY, 3, 1, 'S', 'N', 0.00, 3.00, '3', '', 'CAS', 'A', 'S', 'N', 0.00, '43000104', 'Baixa prevista d''aquí a 60 dies'),
  (105, 'FORN ROSA SL', 'Forn Rosa', 'C/ Nou, 1', '25280', 'Solsona', 25, 'B25123456',
        3, 10, 'S', '2018-05-20', NULL, 1, 1, 'S', 'N', 0.00, 0.00, '1', '', 'CAT', 'A', 'S', 'N', 0.00, '43000105', NULL),
  (106, 'BAR TANCAT SL', 'Bar Tancat', 'C/ Vell, 9', '08240', 'Manresa', 8, 'B60000006',
        1, 30, 'N', '2015-01-01', NULL, 1, 1, 'S', 'N', 0.00, 0.00, '1', '', 'CAT', 'A', 'S', 'N', 0.00, '43000106', 'Inactiu');

INSERT INTO CLIENTSREPRESENTANTS (CLRE_CLIENT, CLRE_REPRESENTANT, CLRE_PRINCIPAL) VALUES
  (101, 1, 'S'), (102, 1, 'S'), (103, 1, 'S'), (104, 1, 'S'), (106, 1, 'S'), (105, 2, 'S');

INSERT INTO TELEFONS (TELE_TIPUS, TELE_CODI, TELE_TELEFON, TELE_FAX, TELE_PRINCIPAL) VALUES
  ('C', 101, '938 721 001', '938 721 091', 'S'),
  ('C', 101, '600 111 222', NULL,          'N'),
  ('C', 102, '938 722 002', NULL,          'S'),
  ('C', 103, '938 690 003', NULL,          'S'),
  ('C', 104, '938 760 004', '938 760 094', 'S'),
  ('C', 105, '973 480 005', NULL,          'S');

INSERT INTO EMAILS (EMAI_TIPUS, EMAI_CODI, EMAI_EMAIL, EMAI_PRINCIPAL) VALUES
  ('C', 101, 'bar.montserrat@example.com', 'S'),
  ('C', 102, 'reserves@hostaldelpont.example.com', 'S'),
  ('C', 103, 'fruites.anna@example.com', 'S'),
  ('C', 104, 'canpep@example.com', 'S'),
  ('C', 105, 'fornrosa@example.com', 'S');

INSERT INTO PERSONESCONTACTE (PERS_TIPUS, PERS_CODI, PERS_NOM, PERS_COGNOM, PERS_PRINCIPAL) VALUES
  ('C', 101, 'Montse', 'Camps Riba', 'S'),
  ('C', 102, 'Josep',  'Pont Arnau', 'S'),
  ('C', 103, 'Anna',   'Soler Puig', 'S'),
  ('C', 104, 'Pep',    'Rovira Mas', 'S'),
  ('C', 105, 'Rosa',   'Vilaró Solé', 'S');

-- Counters: the next client created by the app gets COMT_COMPTADOR + 1 = 107
INSERT INTO COMPTADORS (COMT_SERIE, COMT_COMPTADOR) VALUES
  ('CLIENTS', 106), ('ALBARANS', 5004), ('FACTURES', 301), ('EXPEDICIONS', 121);

INSERT INTO TERMINALS (TERM_TERMINAL, TERM_NOM) VALUES
  (1, 'PDA 1'), (2, 'PDA 2');

INSERT INTO PUNTSDEVENDA (PVEN_CODI, PVEN_NOM) VALUES
  (1, 'Magatzem central'), (2, 'Parada del mercat');

INSERT INTO PARAMETRES (PARA_CONTROLCAIXES, PARA_IDIOMA, PARA_TIPUSFACTURACIOCLIENT,
    PARA_CLIENTACTUALITZARCOE, PARA_VACANCESTIPUS, PARA_VACANCESPERCEN, PARA_FORMAPAGAMENT,
    PARA_FORMAPAGAMENTB) VALUES
  ('S', 'CAS', 'A', 'S', 'N', 0.00, 1, 1);

INSERT INTO PARAMETRESCOMPTABILITAT (PACO_REGISTRE, PACO_DIGITSCLIENTS) VALUES ('000', 8);

-- ALBARA has an empty CAS text (the app falls back to FOIM_DADESEMPRESA), FACTURA has one.
INSERT INTO FORMATIMPRESSOS (FOIM_FORMATIMPRES, FOIM_CANAL, FOIM_DADESEMPRESA) VALUES
  ('ALBARA',  1, 'FRUITES CALROTEC SL\nC/ del Born, 1 - 08240 Manresa\nNIF B00000000 - Tel. 938 000 000'),
  ('FACTURA', 1, 'FRUITES CALROTEC SL\nC/ del Born, 1 - 08240 Manresa\nNIF B00000000');
INSERT INTO DESCRIPCIONSIDIOMES (DEID_TIPUS, DEID_CODIALFANUMERIC, DEID_CANAL, DEID_IDIOMA, DEID_DESCRIPCIOMEMO) VALUES
  ('I', 'ALBARA',  1, 'CAS', ''),
  ('I', 'FACTURA', 1, 'CAS', 'FRUTAS CALROTEC SL\nCalle del Born, 1 - 08240 Manresa\nNIF B00000000 - Factura');

-- VAT: the latest row of each type wins (1 = 21 %, 2 = 10 %, 3 = 4 %, 0 = exempt)
INSERT INTO TIPUSIVES (TIIV_TIPUSIVA, TIIV_DATA, TIIV_IVA) VALUES
  (0, '2000-01-01', 0.00),
  (1, '2010-07-01', 18.00), (1, '2012-09-01', 21.00),
  (2, '2010-07-01', 8.00),  (2, '2012-09-01', 10.00),
  (3, '1995-01-01', 4.00);

INSERT INTO FAMILIES (FAMI_FAMILIA, FAMI_DESCRIPCIO, FAMI_PEIXFRESC) VALUES
  ('F01', 'Fruita', 'N'), ('F02', 'Verdura', 'N'), ('F03', 'Peix fresc', 'S'), ('F09', 'Envasos', 'N');

INSERT INTO GRUPS (GRUP_GRUP, GRUP_DESCRIPCIO, GRUP_FAMILIA) VALUES
  ('G01', 'Fruita dolça', 'F01'), ('G02', 'Cítrics', 'F01'), ('G03', 'Hortalisses', 'F02'),
  ('G04', 'Peix blau', 'F03'), ('G09', 'Caixes', 'F09');

INSERT INTO SUBGRUPS (SUGR_SUBGRUP, SUGR_DESCRIPCIO, SUGR_GRUP) VALUES
  ('S01', 'Pomes', 'G01'), ('S02', 'Taronges', 'G02'), ('S03', 'Tomàquets', 'G03'),
  ('S04', 'Sardines', 'G04'), ('S05', 'Enciams', 'G03');

INSERT INTO MESURES (MESU_MESURA, MESU_DESCRIPCIO, MESU_AMBPECES, MESU_AMBPECESCOMANDES) VALUES
  (1, 'Unitats', 'N', 'N'), (2, 'Peces', 'S', 'S'), (3, 'Caixes', 'N', 'S'), (4, 'Quilos', 'N', 'N');

INSERT INTO PDAOBSERVACIONS (PDOB_OBSERVACIO, PDOB_DESCRIPCIO) VALUES
  (1, 'Ben madur'), (2, 'Poc madur'), (3, 'Entregar abans de les 9');

-- Prices 1..5 without VAT and with VAT (ARTI_TIPUSIVA: 3 = 4 %, 2 = 10 %, 1 = 21 %).
-- CAIXA is type 'A05' (left out of the purchase history); ART099 is discontinued.
INSERT INTO ARTICLES (ARTI_ARTICLE, ARTI_DESCRIPCIO, ARTI_TIPUS, ARTI_FAMILIA, ARTI_GRUP, ARTI_SUBGRUP,
    ARTI_MESURA, ARTI_TIPUSIVA, ARTI_PREU1, ARTI_PREU2, ARTI_PREU3, ARTI_PREU4, ARTI_PREU5,
    ARTI_PREUIVA1, ARTI_PREUIVA2, ARTI_PREUIVA3, ARTI_PREUIVA4, ARTI_PREUIVA5,
    ARTI_UNITATSPERCAIXA, ARTI_DTE, ARTI_PMP, ARTI_ULTIMPREUCOST, ARTI_DATABAIXA) VALUES
  ('ART001', 'Poma Golden',          'A01', 'F01', 'G01', 'S01', 4, 3, 1.2000, 1.1000, 1.0000, 0.9500, 0.9000,
        1.2480, 1.1440, 1.0400, 0.9880, 0.9360, 18, 0.00, 0.7000, 0.7200, NULL),
  ('ART002', 'Taronja de taula',     'A01', 'F01', 'G02', 'S02', 4, 3, 0.9500, 0.9000, 0.8500, 0.8000, 0.7500,
        0.9880, 0.9360, 0.8840, 0.8320, 0.7800, 15, 0.00, 0.5000, 0.5200, NULL),
  ('ART003', 'Tomàquet d''amanida',  'A01', 'F02', 'G03', 'S03', 4, 3, 1.8000, 1.7000, 1.6000, 1.5000, 1.4000,
        1.8720, 1.7680, 1.6640, 1.5600, 1.4560,  6, 0.00, 1.1000, 1.1500, NULL),
  ('ART004', 'Sardina',              'A01', 'F03', 'G04', 'S04', 4, 2, 6.5000, 6.2000, 6.0000, 5.8000, 5.5000,
        7.1500, 6.8200, 6.6000, 6.3800, 6.0500,  5, 0.00, 4.2000, 4.3000, NULL),
  ('ART005', 'Enciam',               'A01', 'F02', 'G03', 'S05', 2, 3, 0.9000, 0.8500, 0.8000, 0.7500, 0.7000,
        0.9360, 0.8840, 0.8320, 0.7800, 0.7280, 12, 0.00, 0.4500, 0.4600, NULL),
  ('CAIXA',  'Caixa retornable',     'A05', 'F09', 'G09', '',    1, 1, 1.0000, 1.0000, 1.0000, 1.0000, 1.0000,
        1.2100, 1.2100, 1.2100, 1.2100, 1.2100,  1, 0.00, 0.6000, 0.6000, NULL),
  ('ART099', 'Préssec (de baixa)',   'A01', 'F01', 'G01', '',    4, 3, 2.0000, 1.9000, 1.8000, 1.7000, 1.6000,
        2.0800, 1.9760, 1.8720, 1.7680, 1.6640, 10, 0.00, 1.2000, 1.2500, CURDATE() - INTERVAL 30 DAY);

-- Tariff exception 'HOSTAL' (client 102's CLIE_TARIFA2): ART001 at price 1 with 5 % off,
-- and 10 % off from 10 units (quantity scale). Valid from 30 days ago to a year ahead.
INSERT INTO EXCEPCIONSTARIFES (TARI_TIPUS, TARI_TARIFA, TARI_DESCRIPCIO, TARI_DATAINICI, TARI_DATAFI) VALUES
  ('N', 'HOSTAL', 'Tarifa hostaleria', CURDATE() - INTERVAL 30 DAY, CURDATE() + INTERVAL 365 DAY);
INSERT INTO DETALLEXCEPCIONSTARIFES (DETA_DETALL, DETA_TIPUS, DETA_TARIFA, DETA_TESTTIPUS, DETA_PRODUCTE,
    DETA_PREU, DETA_TIPUSDTE1, DETA_DTE, DETA_PREUFIX, DETA_INCREMENT, DETA_AVIS, DETA_ESCALAT,
    DETA_DATAINICI, DETA_DATAFI) VALUES
  (1, 'N', 'HOSTAL', 'A', 'ART001', '1', 1, 5.00, 0.0000, 0.00, 'Preu hostaleria', 'S',
      CURDATE() - INTERVAL 30 DAY, CURDATE() + INTERVAL 365 DAY);
INSERT INTO ESCALATEXCEPCIONSTARIFES (ESTA_ESCALAT, ESTA_TIPUS, ESTA_TARIFA, ESTA_DETALL, ESTA_QUANTITAT,
    ESTA_PREU, ESTA_TIPUSDTE1, ESTA_DTE, ESTA_PREUFIX, ESTA_INCREMENT) VALUES
  (1, 'N', 'HOSTAL', 1, 10.000, '1', 1, 10.00, 0.0000, 0.00);

INSERT INTO TIPUSALBARANS (TIAL_TIPUS, TIAL_DESCRIPCIO, TIAL_ESTOCRESERVA) VALUES
  ('N', 'Normal', 'N'), ('R', 'Reserva d''estoc', 'S'), ('M', 'Mostres', 'N');

-- Invoices (diari 1): 301 of today (delivery note 5001), 280 of 40 days ago (note 4001)
INSERT INTO FACTURES (FACT_CANAL, FACT_ANY, FACT_DIARI, FACT_FACTURA, FACT_DATA, FACT_IDIOMA,
    FACT_TESTIVA, FACT_TESTRECARREC, FACT_PIVA1, FACT_PIVA2, FACT_PIVA3, FACT_PREC1, FACT_PREC2,
    FACT_PREC3, FACT_BRUT1, FACT_BRUT2, FACT_BRUT3, FACT_BRUTEXEMPTA, FACT_BASE1, FACT_BASE2,
    FACT_BASE3, FACT_TIPUSIVAPORTS, FACT_IMPORTIVA1, FACT_IMPORTIVA2, FACT_IMPORTIVA3, FACT_TOTAL) VALUES
  (1, YEAR(CURDATE()), 1, 301, CURDATE(), 'CAT', 'S', 'N', 21.00, 10.00, 4.00, 5.20, 1.40, 0.50,
      0.00, 16.25, 12.00, 0.00, 0.00, 16.25, 12.00, 1, 0.00, 1.63, 0.48, 30.36),
  (1, YEAR(CURDATE() - INTERVAL 40 DAY), 1, 280, CURDATE() - INTERVAL 40 DAY, 'CAT', 'S', 'N',
      21.00, 10.00, 4.00, 5.20, 1.40, 0.50,
      2.00, 0.00, 14.90, 0.00, 2.00, 0.00, 14.90, 1, 0.42, 0.00, 0.60, 17.92);

-- Delivery notes (canal 1, diari 0). Expedition numbers are global (one date each): the
-- app's ExpedicioDAO groups ALL notes by expedition and keeps groups whose MIN(ALBA_DATA) is
-- the chosen day, so an expedition number must not be reused on another date.
--  Today: expedition 120 (route 1): 5001 client 101 (invoiced 301), 5002 client 102;
--         expedition 120 also has 5003 of client 105 (route 3, representative 2 only);
--         expedition 121 (route 2): 5004 client 103.
--  Earlier (purchase history): 4001 (-40 d, exp 95, invoiced 280), 4002 (-7 d, exp 115),
--         4003 (-30 d, exp 100), 4004 (-14 d, exp 110), 4005 (-400 d, exp 10: older than a
--         year, so not in the history).
INSERT INTO ALBARANS (ALBA_CANAL, ALBA_ANY, ALBA_DIARI, ALBA_ALBARA, ALBA_CLIENT, ALBA_DATA,
    ALBA_EXPEDICIO, ALBA_ESTAT, ALBA_TIPUSALBARA, ALBA_DTEC, ALBA_DTEPP,
    ALBA_CANALFACTURA, ALBA_ANYFACTURA, ALBA_DIARIFACTURA, ALBA_FACTURA) VALUES
  (1, YEAR(CURDATE()), 0, 5001, 101, CURDATE(), 120, 'F', 'N', 0, 0, 1, YEAR(CURDATE()), 1, 301),
  (1, YEAR(CURDATE()), 0, 5002, 102, CURDATE(), 120, 'P', 'N', 0, 2.00, 0, 0, 0, 0),
  (1, YEAR(CURDATE()), 0, 5003, 105, CURDATE(), 120, 'P', 'N', 0, 0, 0, 0, 0, 0),
  (1, YEAR(CURDATE()), 0, 5004, 103, CURDATE(), 121, 'P', 'N', 0, 0, 0, 0, 0, 0),
  (1, YEAR(CURDATE() - INTERVAL 40 DAY), 0, 4001, 101, CURDATE() - INTERVAL 40 DAY, 95, 'F', 'N', 0, 0,
      1, YEAR(CURDATE() - INTERVAL 40 DAY), 1, 280),
  (1, YEAR(CURDATE() - INTERVAL 7 DAY),  0, 4002, 101, CURDATE() - INTERVAL 7 DAY,  115, 'P', 'N', 0, 0, 0, 0, 0, 0),
  (1, YEAR(CURDATE() - INTERVAL 30 DAY), 0, 4003, 102, CURDATE() - INTERVAL 30 DAY, 100, 'P', 'N', 0, 0, 0, 0, 0, 0),
  (1, YEAR(CURDATE() - INTERVAL 14 DAY), 0, 4004, 103, CURDATE() - INTERVAL 14 DAY, 110, 'P', 'N', 0, 0, 0, 0, 0, 0),
  (1, YEAR(CURDATE() - INTERVAL 400 DAY), 0, 4005, 101, CURDATE() - INTERVAL 400 DAY, 10, 'P', 'N', 0, 0, 0, 0, 0, 0);

INSERT INTO DETALLALBARANS (DEAL_DETALL, DEAL_CANAL, DEAL_ANY, DEAL_DIARI, DEAL_ALBARA, DEAL_ORDENACIO,
    DEAL_LINIABLANC, DEAL_ARTICLE, DEAL_CAIXES, DEAL_PECES, DEAL_QUANTITAT, DEAL_PREUVENDA, DEAL_DTEC,
    DEAL_IMPORT, DEAL_PREUIVAINCLOS, DEAL_IMPORTIVAINCLOS, DEAL_TIPUSIVA) VALUES
  ( 1, 1, YEAR(CURDATE()), 0, 5001, 1, 'N', 'ART001', 0, 0, 10.000, 1.2000,  0.00, 12.00, 1.2480, 12.48, 3),
  ( 2, 1, YEAR(CURDATE()), 0, 5001, 2, 'N', 'ART004', 0, 0,  2.500, 6.5000,  0.00, 16.25, 7.1500, 17.88, 2),
  ( 3, 1, YEAR(CURDATE()), 0, 5001, 3, 'S', '',       0, 0,  0.000, 0.0000,  0.00,  0.00, 0.0000,  0.00, 0),
  ( 4, 1, YEAR(CURDATE()), 0, 5002, 1, 'N', 'ART002', 0, 0, 15.000, 0.9000,  0.00, 13.50, 0.9360, 14.04, 3),
  ( 5, 1, YEAR(CURDATE()), 0, 5002, 2, 'N', 'ART001', 0, 0, 12.000, 1.1000, 10.00, 11.88, 1.1440, 12.36, 3),
  ( 6, 1, YEAR(CURDATE()), 0, 5002, 3, 'N', 'CAIXA',  0, 0,  3.000, 1.0000,  0.00,  3.00, 1.2100,  3.63, 1),
  ( 7, 1, YEAR(CURDATE()), 0, 5003, 1, 'N', 'ART003', 0, 0,  4.000, 1.8000,  0.00,  7.20, 1.8720,  7.49, 3),
  ( 8, 1, YEAR(CURDATE()), 0, 5004, 1, 'N', 'ART005', 0, 20, 20.000, 0.9000, 0.00, 18.00, 0.9360, 18.72, 3),
  ( 9, 1, YEAR(CURDATE()), 0, 5004, 2, 'N', 'ART003', 0, 0,  5.000, 1.8000,  0.00,  9.00, 1.8720,  9.36, 3),
  (11, 1, YEAR(CURDATE() - INTERVAL 40 DAY), 0, 4001, 1, 'N', 'ART001', 0, 0, 8.000, 1.1500, 0.00, 9.20, 1.1960, 9.57, 3),
  (12, 1, YEAR(CURDATE() - INTERVAL 40 DAY), 0, 4001, 2, 'N', 'ART002', 0, 0, 6.000, 0.9500, 0.00, 5.70, 0.9880, 5.93, 3),
  (13, 1, YEAR(CURDATE() - INTERVAL 40 DAY), 0, 4001, 3, 'N', 'CAIXA',  0, 0, 2.000, 1.0000, 0.00, 2.00, 1.2100, 2.42, 1),
  (14, 1, YEAR(CURDATE() - INTERVAL 7 DAY),  0, 4002, 1, 'N', 'ART001', 0, 0, 12.000, 1.2000, 0.00, 14.40, 1.2480, 14.98, 3),
  (15, 1, YEAR(CURDATE() - INTERVAL 7 DAY),  0, 4002, 2, 'N', 'ART004', 0, 0, 3.000, 6.5000, 0.00, 19.50, 7.1500, 21.45, 2),
  (16, 1, YEAR(CURDATE() - INTERVAL 30 DAY), 0, 4003, 1, 'N', 'ART003', 0, 0, 4.000, 1.7000, 0.00, 6.80, 1.7680, 7.07, 3),
  (17, 1, YEAR(CURDATE() - INTERVAL 30 DAY), 0, 4003, 2, 'N', 'ART005', 0, 3, 3.000, 0.8500, 0.00, 2.55, 0.8840, 2.65, 3),
  (18, 1, YEAR(CURDATE() - INTERVAL 14 DAY), 0, 4004, 1, 'N', 'ART004', 0, 0, 3.000, 6.5000, 0.00, 19.50, 7.1500, 21.45, 2),
  (19, 1, YEAR(CURDATE() - INTERVAL 400 DAY), 0, 4005, 1, 'N', 'ART003', 0, 0, 2.000, 1.8000, 0.00, 3.60, 1.8720, 3.74, 3);

-- Receivables. Rep 1 gets MOIC ids 1..4: F-301, F-280 (partly paid), A-4003, A-4004.
-- Id 5 (A-5003) belongs to client 105 (rep 2). A-4002 has no MOBILIDCOBRAMENTS row, so the
-- app's "NOT(ISNULL(MOIC_ID))" leaves it out.
INSERT INTO MOBILCOBRAMENTSPENDENTS (MOCP_CANAL, MOCP_ANY, MOCP_DIARI, MOCP_DOCUMENT, MOCP_REBUT,
    MOCP_CLIENT, MOCP_FACTURA, MOCP_DATAFACTURA, MOCP_DATAVENCIMENT, MOCP_IMPORT, MOCP_PENDENT) VALUES
  (1, YEAR(CURDATE()), 1, 301, 1, 101, 301, CURDATE(), CURDATE() + INTERVAL 30 DAY, 30.36, 30.36),
  (1, YEAR(CURDATE() - INTERVAL 40 DAY), 1, 280, 1, 101, 280, CURDATE() - INTERVAL 40 DAY,
      CURDATE() - INTERVAL 10 DAY, 17.92, 7.92),
  (1, YEAR(CURDATE() - INTERVAL 30 DAY), 0, 4003, 1, 102, 4003, CURDATE() - INTERVAL 30 DAY,
      CURDATE() - INTERVAL 30 DAY, 9.72, 9.72),
  (1, YEAR(CURDATE() - INTERVAL 14 DAY), 0, 4004, 1, 103, 4004, CURDATE() - INTERVAL 14 DAY,
      CURDATE() - INTERVAL 14 DAY, 21.45, 21.45),
  (1, YEAR(CURDATE()), 0, 5003, 1, 105, 5003, CURDATE(), CURDATE(), 7.49, 7.49),
  (1, YEAR(CURDATE() - INTERVAL 7 DAY), 0, 4002, 1, 101, 4002, CURDATE() - INTERVAL 7 DAY,
      CURDATE() - INTERVAL 7 DAY, 36.43, 36.43);

INSERT INTO MOBILIDCOBRAMENTS (MOIC_ID, MOIC_CANAL, MOIC_ANY, MOIC_DIARI, MOIC_DOCUMENT, MOIC_REBUT) VALUES
  (1, 1, YEAR(CURDATE()), 1, 301, 1),
  (2, 1, YEAR(CURDATE() - INTERVAL 40 DAY), 1, 280, 1),
  (3, 1, YEAR(CURDATE() - INTERVAL 30 DAY), 0, 4003, 1),
  (4, 1, YEAR(CURDATE() - INTERVAL 14 DAY), 0, 4004, 1),
  (5, 1, YEAR(CURDATE()), 0, 5003, 1);

-- Templates (the app only passes PLAN_EXPEDICIO through; small numbers 1/2 are used here):
-- client 101 has 'N'/expedicio 1 (3 lines) and 'R'/expedicio 2 (1 line); client 102 has 'N'/expedicio 1 (1 line).
INSERT INTO PLANTILLESCOMANDESVENDES (PLAN_CLIENT, PLAN_TIPUSALBARA, PLAN_EXPEDICIO, PLAN_DESCRIPCIO) VALUES
  (101, 'N', 1, 'Comanda habitual'),
  (101, 'R', 2, 'Reserva del dissabte'),
  (102, 'N', 1, 'Dilluns i dijous');

INSERT INTO DETALLPLANTILLESCOMANDESVENDES (PLCV_DETALL, PLCV_CLIENT, PLCV_TIPUSALBARA, PLCV_EXPEDICIO,
    PLCV_ARTICLE, PLCV_QTTDILLUNS, PLCV_QTTDIMARTS, PLCV_QTTDIMECRES, PLCV_QTTDIJOUS,
    PLCV_QTTDIVENDRES, PLCV_QTTDISSABTE, PLCV_QTTDIUMENGE, PLCV_ORDRE) VALUES
  (1, 101, 'N', 1, 'ART001', 10, 0, 10, 0, 12, 0, 0, 1),
  (2, 101, 'N', 1, 'ART004',  2, 0,  0, 3,  0, 0, 0, 2),
  (3, 101, 'N', 1, 'ART002',  0, 0,  6, 0,  6, 0, 0, 3),
  (4, 101, 'R', 2, 'ART003',  0, 0,  0, 0,  0, 5, 0, 1),
  (5, 102, 'N', 1, 'ART002', 15, 0,  0, 15, 0, 0, 0, 1);
