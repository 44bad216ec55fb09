// Parse Server for the app: PostgreSQL storage, files on disk, everything on 127.0.0.1.
// start.sh runs it in the background; the settings match what parse/ParseHelper.java passes.
const fs = require('fs');
const path = require('path');

// Parse Server logs to ./logs and the files adapter keeps uploads under ./files: run from the
// data dir, before loading them.
const dataDir = path.join(__dirname, 'data');
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);

const { ParseServer } = require('parse-server');
const FileSystemAdapter = require('parse-server-fs-adapter');

ParseServer.startApp({
    appId: 'YOUR_PARSE_APPLICATION_ID',
    clientKey: 'YOUR_PARSE_CLIENT_KEY',
    masterKey: 'HAMSTRING_MASTER_KEY',
    masterKeyIps: ['127.0.0.1', '::1'],
    databaseURI: 'postgres://postgres@127.0.0.1:15432/postgres',
    serverURL: 'http://127.0.0.1:1337/parse',
    host: '127.0.0.1',
    port: 1337,
    mountPath: '/parse',
    filesAdapter: new FileSystemAdapter(),
    // The app creates its classes and uploads pictures as a plain client.
    allowClientClassCreation: true,
    fileUpload: {
        enableForPublic: true,
        enableForAnonymousUser: true,
        enableForAuthenticatedUser: true,
    },
});
