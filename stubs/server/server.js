// Stand-in for the app's two servers, which can't be had: the REST server of GetDataService
// (RetrofitClientInstance) and the socket.io server of SensorService. Data lives in memory.
// Listens on 127.0.0.1 only: REST on API_PORT (3001), socket.io on CHAT_PORT (3000).
'use strict';
const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const usersById = new Map();
const userIdsByToken = new Map();
const calls = new Map();
let nextUserId = 1;
let nextTokenId = 1;

class HttpError extends Error {
  constructor(status, title) {
    super(title);
    this.status = status;
  }
}

function publicUser(user, withToken) {
  const { user_id, first_name, last_name, email, srsf_token } = user;
  return withToken ? { user_id, first_name, last_name, email, srsf_token } : { user_id, first_name, last_name, email };
}

function required(body, ...names) {
  for (const name of names) {
    if (body[name] === undefined || String(body[name]).trim() === '') throw new HttpError(400, name + ' required');
  }
}

// the user of the token header, who must be userId where one is given
function authorize(req, userId) {
  const user = usersById.get(userIdsByToken.get(req.headers.token));
  if (!user || (userId !== undefined && user.user_id !== Number(userId))) throw new HttpError(401, 'Invalid token');
  return user;
}

function logIn(user, title) {
  userIdsByToken.delete(user.srsf_token);
  user.srsf_token = crypto.randomBytes(16).toString('hex');
  user.online = true;
  userIdsByToken.set(user.srsf_token, user.user_id);
  return { error: 0, title, user_info: publicUser(user, true) };
}

function findCall(body) {
  required(body, 'tokenId', 'user_id');
  const call = calls.get(Number(body.tokenId));
  if (!call) throw new HttpError(404, 'No such call');
  return call;
}

function callAnswer(call, title) {
  return { error: 0, title, token: call.token, token_id: call.tokenId };
}

const routes = {
  'POST /api/users/register': (req, body) => {
    required(body, 'first_name', 'last_name', 'email', 'password');
    const email = body.email.trim().toLowerCase();
    for (const user of usersById.values()) {
      if (user.email === email) throw new HttpError(409, 'Email already registered');
    }
    const user = { user_id: nextUserId++, first_name: body.first_name.trim(), last_name: body.last_name.trim(),
      email, password: body.password, friends: new Set(), online: false };
    usersById.set(user.user_id, user);
    return logIn(user, 'Registered');
  },
  'POST /api/users/login': (req, body) => {
    required(body, 'email', 'password');
    const email = body.email.trim().toLowerCase();
    for (const user of usersById.values()) {
      if (user.email === email && user.password === body.password) return logIn(user, 'Logged in');
    }
    throw new HttpError(401, 'Wrong email or password');
  },
  'GET /api/users/onlineUsers': (req, body, query) => {
    const user = authorize(req, query.get('user_id'));
    const friends = [...user.friends].map((id) => usersById.get(id)).filter((friend) => friend.online);
    return { error: 0, title: friends.length + ' friends online', user_list: friends.map((friend) => publicUser(friend)) };
  },
  'POST /api/users/searchEmail': (req, body) => {
    authorize(req);
    required(body, 'email');
    const email = body.email.trim().toLowerCase();
    const found = [...usersById.values()].find((user) => user.email === email);
    return found ? { error: 0, title: 'User found', user_info: publicUser(found) }
      : { error: 1, title: 'No user with that email' };
  },
  'POST /api/users/addToFriendList': (req, body) => {
    required(body, 'target_id', 'user_id');
    const user = authorize(req, body.user_id);
    const friend = usersById.get(Number(body.target_id));
    if (!friend || friend === user) throw new HttpError(400, 'No such friend');
    user.friends.add(friend.user_id);
    friend.friends.add(user.user_id);
    return { error: 0, title: 'Friend added' };
  },
  'GET /api/users/getToken': (req) => {
    const user = authorize(req);
    const call = { token: crypto.randomBytes(16).toString('hex'), tokenId: nextTokenId++, users: new Set([user.user_id]) };
    calls.set(call.tokenId, call);
    return callAnswer(call, 'Call opened');
  },
  'POST /api/users/adduseroncall': (req, body) => {
    const call = findCall(body);
    call.users.add(authorize(req, body.user_id).user_id);
    return callAnswer(call, 'On call');
  },
  'POST /api/users/removefromcall': (req, body) => {
    const call = findCall(body);
    call.users.delete(authorize(req, body.user_id).user_id);
    if (call.users.size === 0) calls.delete(call.tokenId);
    return callAnswer(call, 'Left the call');
  },
  'POST /api/users/logout': (req, body) => {
    required(body, 'user_id');
    const user = authorize(req, body.user_id);
    userIdsByToken.delete(user.srsf_token);
    user.srsf_token = undefined;
    user.online = false;
    return { error: 0, title: 'Logged out' };
  },
};

const api = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (chunk) => chunks.push(chunk));
  req.on('end', () => {
    let status = 200;
    let answer;
    try {
      const url = new URL(req.url, 'http://localhost');
      const route = routes[req.method + ' ' + url.pathname];
      if (!route) throw new HttpError(404, 'Not found');
      let body = {};
      try {
        if (chunks.length) body = JSON.parse(Buffer.concat(chunks).toString('utf8'));
      } catch (e) {
        throw new HttpError(400, 'Bad JSON');
      }
      answer = route(req, body, url.searchParams);
    } catch (e) {
      if (!(e instanceof HttpError)) throw e;
      status = e.status;
      answer = { error: 1, title: e.message };
    }
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(answer));
  });
});

const chat = http.createServer();
const io = new Server(chat, { allowEIO3: true });
let numUsers = 0;
io.on('connection', (socket) => {
  socket.on('add user', (username) => {
    if (socket.username !== undefined) return;
    socket.username = username;
    numUsers++;
    socket.emit('login', { numUsers });
    socket.broadcast.emit('user joined', { username, numUsers });
  });
  // each app keeps the calls aimed at its own user
  socket.on('set token', (tokenData) => {
    try {
      io.emit('get token', JSON.parse(tokenData));
    } catch (e) {
      console.error('set token: bad JSON');
    }
  });
  socket.on('disconnect', () => {
    if (socket.username === undefined) return;
    numUsers--;
    socket.broadcast.emit('user left', { username: socket.username, numUsers });
  });
});

const apiPort = Number(process.env.API_PORT || 3001);
const chatPort = Number(process.env.CHAT_PORT || 3000);
api.listen(apiPort, '127.0.0.1', () => console.log('REST on http://127.0.0.1:' + apiPort + '/'));
chat.listen(chatPort, '127.0.0.1', () => console.log('socket.io on http://127.0.0.1:' + chatPort + '/'));
