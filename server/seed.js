// Seeds the Exercise reference rows the app only reads, once: it does nothing when the class
// already has rows. Run by start.sh after the server answers.
const url = 'http://127.0.0.1:1337/parse';
const headers = {
    'X-Parse-Application-Id': 'YOUR_PARSE_APPLICATION_ID',
    'X-Parse-Master-Key': 'HAMSTRING_MASTER_KEY',
    'Content-Type': 'application/json',
};

const exercises = [
    ['Nordic Hamstring Curl', 'Kneeling, lower the body forward as slowly as possible'],
    ['Isometric 90/90', 'Hip and knee at 90 degrees, push the heels down'],
    ['Isometric 30', 'Knee at 30 degrees, push the heels down'],
    ['Razor Curl', 'Kneeling, hips flexed, curl the body back up'],
];

async function main() {
    const res = await fetch(url + '/classes/Exercise?limit=1', { headers });
    if (!res.ok) throw new Error('query Exercise: ' + res.status + ' ' + await res.text());
    if ((await res.json()).results.length > 0) return;

    // createdAtCustom and updatedAtCustom are epoch millis, as the app writes them.
    const now = Date.now();
    const requests = exercises.map(([name, details], i) => ({
        method: 'POST',
        path: '/parse/classes/Exercise',
        body: {
            Name: name, Details: details, SortOrder: i + 1, Active: true, Deleted: false,
            createdAtCustom: now, updatedAtCustom: now,
        },
    }));
    const batch = await fetch(url + '/batch', { method: 'POST', headers, body: JSON.stringify({ requests }) });
    const text = await batch.text();
    if (!batch.ok || text.includes('"error"')) throw new Error('seed Exercise: ' + batch.status + ' ' + text);
    console.log('Seeded ' + exercises.length + ' Exercise rows');
}

main().catch((e) => {
    console.error(e.message);
    process.exit(1);
});
