// Stand-in for the app's backend (the app's own server-side cloud code can't be had):
// Parse Server + LiveQuery on 127.0.0.1, data in a private PostgreSQL, files on disk. Started by start.sh.
'use strict';
const path = require('path');
const fs = require('fs');
const http = require('http');

const PORT = parseInt(process.env.PARSE_PORT || '1337', 10);
const HOST = '127.0.0.1';
const DATA_DIR = process.env.PARSE_DATA_DIR || path.join(__dirname, 'run', 'data');
fs.mkdirSync(DATA_DIR, { recursive: true });
process.chdir(DATA_DIR); // before loading parse-server: files go to ./files, its logs to ./logs

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const PostgresStorageAdapter = require('parse-server/lib/Adapters/Storage/Postgres/PostgresStorageAdapter').default;

// The query with each key whose $in is an empty list made to match no row, as on the hosted server
// (Parse Server's PostgreSQL adapter reads it as "key IS NULL", which matches every row lacking the key).
function emptyInMatchesNone(query) {
  if (!query || typeof query !== 'object') return query;
  const out = {};
  let none = false;
  for (const [key, value] of Object.entries(query)) {
    if (['$or', '$and', '$nor'].includes(key)) out[key] = value.map(emptyInMatchesNone);
    else if (value && Array.isArray(value.$in) && value.$in.length === 0) none = true;
    else out[key] = value;
  }
  return none ? { ...out, $and: [...(out.$and || []), { objectId: { $exists: false } }] } : out;
}

// The storage adapter that ParseServer is handed: PostgreSQL's, with each query's empty $in read as above.
class StorageAdapter extends PostgresStorageAdapter {}
for (const method of ['find', 'count', 'distinct', 'deleteObjectsByQuery', 'updateObjectsByQuery', 'findOneAndUpdate', 'upsertOneObject']) {
  StorageAdapter.prototype[method] = function (className, schema, query, ...rest) {
    return PostgresStorageAdapter.prototype[method].call(this, className, schema, emptyInMatchesNone(query), ...rest);
  };
}

// classes the app subscribes to with LiveQuery
const LIVE_CLASSES = (process.env.PARSE_LIVEQUERY_CLASSES || 'Attendance,DaycareTimeSheet,GPSTrackerData,WebCode').split(',');

async function main() {
  const server = new ParseServer({
    appId: process.env.PARSE_APP_ID || 'juniorAppId',
    clientKey: process.env.PARSE_CLIENT_KEY || 'juniorClientKey',    // the Android SDK sends X-Parse-Client-Key
    restAPIKey: process.env.PARSE_CLIENT_KEY || 'juniorClientKey',   // same key as X-Parse-REST-API-Key (curl)
    masterKey: process.env.PARSE_MASTER_KEY || 'juniorMasterKey',
    serverURL: `http://${HOST}:${PORT}/parse`,
    databaseAdapter: new StorageAdapter({ uri: process.env.PARSE_DATABASE_URI || 'postgres://parse:parse@127.0.0.1:55432/parse' }),
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter(),
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    allowClientClassCreation: true,
    liveQuery: { classNames: LIVE_CLASSES },
    masterKeyIps: ['127.0.0.1', '::1', '::ffff:127.0.0.1'],
    logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
  });
  await server.start();

  const app = express();
  app.use('/parse', server.app);
  app.use('/payment', require('./payment')); // the card payment services' stand-in
  const httpServer = http.createServer(app);
  await new Promise((res, rej) => httpServer.listen(PORT, HOST, res).on('error', rej));
  const liveQuery = await ParseServer.createLiveQueryServer(httpServer);
  console.log(`PARSE_READY http://${HOST}:${PORT}/parse`);

  const stop = async () => {
    setTimeout(() => process.exit(0), 3000).unref();
    try { await liveQuery.shutdown(); } catch (e) { /* ignore */ }
    httpServer.closeAllConnections();
    httpServer.close();
    try { await server.handleShutdown(); } catch (e) { /* ignore */ }
    process.exit(0);
  };
  process.on('SIGTERM', stop);
  process.on('SIGINT', stop);
}
main().catch((e) => { console.error('PARSE_START_FAILED', e); process.exit(1); });
