// The app's backend: parse-server on the local PostgreSQL database that run.sh prepares.
// The application id and client key are those of the app's parse_* string resources.
const express = require('express');
const { ParseServer } = require('parse-server');

const port = process.env.PORT || 1337;
// Anyone may read and write posts and comments, as with classes that the app creates itself.
const everyone = { '*': true };
const classLevelPermissions = Object.fromEntries(
  ['find', 'count', 'get', 'create', 'update', 'delete'].map((operation) => [operation, everyone]));
const pointer = (targetClass) => ({ type: 'Pointer', targetClass });

(async () => {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://okhthayati:okhthayati@localhost:5432/okhthayati',
    appId: 'okhthayati',
    clientKey: 'okhthayati-client-key',
    masterKey: process.env.MASTER_KEY || 'okhthayati-master-key',
    serverURL: `http://localhost:${port}/parse`,
    allowClientClassCreation: true,
    // The classes the app writes. The lists and comments query isDeleted != true, which matches
    // nothing on PostgreSQL while the column is missing, so the columns are there from the start.
    schema: {
      definitions: [
        {
          className: 'Post',
          fields: {
            name: { type: 'String' }, text: { type: 'String' }, user: pointer('_User'),
            likesCount: { type: 'Number' }, dislikesCount: { type: 'Number' },
            commentCount: { type: 'Number' }, score: { type: 'Number' }, flag: { type: 'Number' },
            isDeleted: { type: 'Boolean' },
          },
          classLevelPermissions,
        },
        {
          className: 'Comment',
          fields: {
            post: pointer('Post'), user: pointer('_User'), name: { type: 'String' },
            text: { type: 'String' }, isDeleted: { type: 'Boolean' },
          },
          classLevelPermissions,
        },
        {
          className: '_User',
          fields: { likes: { type: 'Array' }, dislikes: { type: 'Array' }, adValue: { type: 'Number' } },
          classLevelPermissions,
        },
      ],
    },
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, () => console.log(`parse-server listening on ${port}`));
})();
