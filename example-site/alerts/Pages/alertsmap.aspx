<script>
addAlert('<a href="/alerts/Pages/Alert.aspx?ItemId=1\' >Flood watch: Avon</a>', 'Flood watch: Avon', -31.65, 116.67, 1, '/images/flood.png', 'Current');
addAlert('<a href="/alerts/Pages/Alert.aspx?ItemId=2\' >Bushfire advice: Gidgegannup</a>', 'Bushfire advice: Gidgegannup', -31.79, 116.2, 1, '/images/fire-advice.png', 'Current');
addAlert('<a href="/alerts/Pages/Alert.aspx?ItemId=3\' >Road closure</a>', 'Road closure', -31.9, 115.95, 1, '/images/roadclosed.png', 'Current');
</script>
